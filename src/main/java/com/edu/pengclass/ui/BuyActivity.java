/*
 * Lets the user pick a month, season or year VIP card and move on to payment. onCreate finds the
 * views, requests the card list and preselects month. onStart refreshes the phone and VIP-days
 * header from SharedData each time the screen becomes visible. vipCardBeanList is shared between
 * two paths. The network callback fills the three card rows by each card's type field. The pay
 * action picks a card by its list position for curCardType. Payment opens with
 * startActivityForResult, and a matching result also closes this screen.
 */
package com.edu.pengclass.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.edu.pengclass.PengClassApplication;
import com.edu.pengclass.R;
import com.edu.pengclass.bean.VipCardBean;
import com.edu.pengclass.config.PortConstant;
import com.edu.pengclass.ui.base.BaseActivity;
import com.edu.pengclass.utils.DialogUtils;
import com.edu.pengclass.utils.NetUtils;
import com.edu.pengclass.utils.Response.NetRequest;
import com.edu.pengclass.utils.Response.RequestEntity;
import com.edu.pengclass.utils.Response.ResponseCallback;
import com.edu.pengclass.utils.SharedData;
import com.edu.pengclass.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.jetbrains.annotations.Nullable;

/**
 * 购买VIP页面
 */

public class BuyActivity extends BaseActivity implements View.OnClickListener {
    // 头部控件
    private TextView openVipId, openVipPhone, openVipUserInfoTxt, openVipUserInfoBtn;
    private ImageView openVipUserInfoImg;
    private Button openVipPayBtn;

    // 卡片控件
    private RelativeLayout openVipCardMonthRl,
            openVipCardSeasonRl, openVipCardYearRl;
    private TextView openVipCardMonthType, openVipCardSeasonType, openVipCardYearType,
            openVipCardMonthTypePrice, openVipCardSeasonTypePrice, openVipCardYearTypePrice;
    private ImageView openVipCardMonthTypeChecked,
            openVipCardSeasonTypeChecked, openVipCardYearTypeChecked;
    // 当前选中卡的类型
    private final int CARD_TYPE_MONTH = 1, CARD_TYPE_SEASON = 2, CARD_TYPE_YEAR = 3;
    /**
     * Holds one of the CARD_TYPE constants and is only written by setChecked. setContent starts it
     * at month.
     */
    private int curCardType;

    // 卡类型列表
    private List<VipCardBean> vipCardBeanList = new ArrayList<>();

    // 跳转支付页面的请求码
    private final int PAY_ONLINE = 136;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip);
        init();
        setContent();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs in onStart rather than onCreate, so the header picks up values saved in
        // SharedData while another screen was in front.
        setUserInfo();
    }

    @Override
    protected void getPageParams() {

    }

    @Override
    protected void init() {
        // 头部信息
        openVipPhone = (TextView) findViewById(R.id.openVipPhone);
        openVipId = (TextView) findViewById(R.id.openVipId);
        openVipUserInfoImg = (ImageView) findViewById(R.id.openVipUserInfoImg);
        openVipUserInfoTxt = (TextView) findViewById(R.id.openVipUserInfoTxt);
        openVipUserInfoBtn = (TextView) findViewById(R.id.openVipUserInfoBtn);
        openVipCardMonthRl = (RelativeLayout) findViewById(R.id.openVipCardMonthRl);
        openVipCardMonthType = (TextView) findViewById(R.id.openVipCardMonthType);
        openVipCardMonthTypePrice = (TextView) findViewById(R.id.openVipCardMonthTypePrice);
        openVipCardMonthTypeChecked = (ImageView) findViewById(R.id.openVipCardMonthTypeChecked);
        openVipCardSeasonRl = (RelativeLayout) findViewById(R.id.openVipCardSeasonRl);
        openVipCardSeasonType = (TextView) findViewById(R.id.openVipCardSeasonType);
        openVipCardSeasonTypePrice = (TextView) findViewById(R.id.openVipCardSeasonTypePrice);
        openVipCardSeasonTypeChecked = (ImageView) findViewById(R.id.openVipCardSeasonTypeChecked);
        openVipCardYearRl = (RelativeLayout) findViewById(R.id.openVipCardYearRl);
        openVipCardYearType = (TextView) findViewById(R.id.openVipCardYearType);
        openVipCardYearTypePrice = (TextView) findViewById(R.id.openVipCardYearTypePrice);
        openVipCardYearTypeChecked = (ImageView) findViewById(R.id.openVipCardYearTypeChecked);

        openVipPayBtn = (Button) findViewById(R.id.openVipPayBtn);
    }

    @Override
    protected void setContent() {
        setTop(R.mipmap.menubar_return,-1, getString(R.string.open_vip));

        // The request is asynchronous, so the setChecked call below runs before any card data
        // arrives. The checkmark depends only on curCardType, not on the list.
        getCardTypeList();

        setChecked(CARD_TYPE_MONTH);
    }

    @Override
    protected void setListener() {
        menubarLeft.setOnClickListener(this);
        openVipUserInfoBtn.setOnClickListener(this);
        openVipCardYearRl.setOnClickListener(this);
        openVipCardSeasonRl.setOnClickListener(this);
        openVipCardMonthRl.setOnClickListener(this);
        openVipPayBtn.setOnClickListener(this);
    }

    /**
     * 获取卡类型列表
     */
    private void getCardTypeList() {
        // The host string fills the placeholder in the typeList template.
        String url = String.format(PortConstant.typeList, "http://api.example");
        NetRequest.okHttp3Get(new ResponseCallback<RequestEntity<List<VipCardBean>>>() {
            @Override
            public void onResponseSuccess(String url, RequestEntity<List<VipCardBean>> response) {
                if(!ValidateUtils.isNullStr(response)) {
                    // Removing the list from itself empties it, so a repeated load replaces the
                    // cards instead of appending duplicates.
                    vipCardBeanList.removeAll(vipCardBeanList);
                    List<VipCardBean> cardBeanList = response.getResult();
                    vipCardBeanList.addAll(cardBeanList);
                    if (!ValidateUtils.isNullStr(vipCardBeanList)) {
                        for(VipCardBean cardBean: vipCardBeanList) {
                            // A card's row is chosen by its own type field: 1 is month, 2 is
                            // season and 3 is year, matching the CARD_TYPE constants. Any other
                            // type fills no row.
                            switch (cardBean.getType()) {
                                case CARD_TYPE_MONTH:
                                    setCardInfo(cardBean,openVipCardMonthTypePrice,openVipCardMonthType,openVipCardMonthRl);
                                    break;
                                case CARD_TYPE_SEASON:
                                    setCardInfo(cardBean,
                                            openVipCardSeasonTypePrice, openVipCardSeasonType,openVipCardSeasonRl);
                                    break;
                                case CARD_TYPE_YEAR:
                                    setCardInfo(cardBean,
                                            openVipCardYearTypePrice, openVipCardYearType,openVipCardYearRl);
                                    break;
                            }
                        }
                        // After the loop, each row that no card filled is hidden. For example,
                        // a month card and a year card leave only the season row gone.
                        if(openVipCardYearRl.getTag() == null){
                            openVipCardYearRl.setVisibility(View.GONE);
                        }
                        if(openVipCardSeasonRl.getTag() == null){
                            openVipCardSeasonRl.setVisibility(View.GONE);
                        }
                        if(openVipCardMonthRl.getTag() == null){
                            openVipCardMonthRl.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onResponseFailed(Call call, Exception e) {
                DialogUtils.getInstance().showToast(BuyActivity.this, getString(R.string.requestError));
            }
        }, url);
    }

    /**
     * 设置radio
     * @param cardBean 卡类型bean
     * @param cardPriceTxt radio对应的价格
     * @param cardTxt radio对应的文字
     */
    private void setCardInfo(VipCardBean cardBean, TextView cardPriceTxt, TextView cardTxt,RelativeLayout layout) {
        // Makes the row visible whatever its earlier state, keeps the card on it for the payment,
        // then fills in the price and label. For example, price 30 is shown as the symbol string
        // followed by "30".
        layout.setVisibility(View.VISIBLE);
        layout.setTag(cardBean);
        cardPriceTxt.setText(getString(R.string.symbol) + cardBean.getPrice());
        String cardName = cardBean.getName();
        String month = cardBean.getServicePeriod()+"";
        // The ge format string receives the card name and the service period as a string. A period
        // of 3 is passed as "3".
        String timeTxt = String.format(getString(R.string.ge),cardName,month);
        cardTxt.setText(timeTxt);
    }

    /**
     * 获取手机号以及是否是VIP
     */
    private void setUserInfo() {
        // A missing or empty mobile value clears the label instead of leaving old text in it.
        String phone = SharedData.readString(PengClassApplication.getInstance(), "mobile");
        if(!ValidateUtils.isNullStr(phone)){
            openVipPhone.setText(phone);
        }else{
            openVipPhone.setText("");
        }
        int vipDay = SharedData.readInt(PengClassApplication.getInstance(), "vipDay");
        int image = R.mipmap.vip_no;
        String info = getString(R.string.no_open_vip);
        // A vipDay above zero switches to the VIP icon. It also shows a message with the day count
        // inside a colored font tag, which Html.fromHtml renders. Zero or less keeps the not-VIP
        // icon and text.
        if(vipDay>0){
            image = R.mipmap.vip;
            info = String.format(getString(R.string.user_vip_day), "<font color=#F3981C>" + vipDay + "</font>");
        }
        // The ID label is always hidden when the header refreshes.
        openVipId.setVisibility(View.INVISIBLE);
        openVipUserInfoTxt.setText(Html.fromHtml(info));
        openVipUserInfoImg.setImageResource(image);
    }

    /**
     * 设置选中状态
     * @param checked 选中卡的类型
     */
    private void setChecked(int checked) {
        // All three checkmarks are cleared first, so exactly one is shown afterwards. An unknown
        // value reaches the default case and marks month, although curCardType keeps the unknown
        // value.
        curCardType = checked;
        openVipCardMonthTypeChecked.setBackgroundResource(android.R.color.transparent);
        openVipCardYearTypeChecked.setBackgroundResource(android.R.color.transparent);
        openVipCardSeasonTypeChecked.setBackgroundResource(android.R.color.transparent);
        switch (checked){
            case CARD_TYPE_MONTH:
                openVipCardMonthTypeChecked.setBackgroundResource(R.mipmap.open_checked);
                break;
            case CARD_TYPE_SEASON:
                openVipCardSeasonTypeChecked.setBackgroundResource(R.mipmap.open_checked);
                break;
            case CARD_TYPE_YEAR:
                openVipCardYearTypeChecked.setBackgroundResource(R.mipmap.open_checked);
                break;
            default:
                openVipCardMonthTypeChecked.setBackgroundResource(R.mipmap.open_checked);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menubarLeft:
                finish();
                break;
            case R.id.openVipCardMonthRl://月套餐
                setChecked(CARD_TYPE_MONTH);
                break;
            case R.id.openVipCardSeasonRl://季度套餐
                setChecked(CARD_TYPE_SEASON);
                break;
            case R.id.openVipCardYearRl://年度套餐
                setChecked(CARD_TYPE_YEAR);
                break;
            case R.id.openVipUserInfoBtn://协议
                // The protocol link and the pay button both check the network before leaving the
                // screen. Without a connection they only show a toast.
                if (!NetUtils.getInstance().checkNet(PengClassApplication.getInstance())) {
                    DialogUtils.getInstance().showToast(this, getResources().getString(R.string.error_no_net));
                } else {
                    Intent intent = new Intent(this, ProtocolActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.openVipPayBtn://支付
                if (!NetUtils.getInstance().checkNet(PengClassApplication.getInstance())) {
                    DialogUtils.getInstance().showToast(this, getResources().getString(R.string.error_no_net));
                } else {
                    startActivity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 传递参数跳转至支付页面
     */
    private void startActivity() {
        // Picks the card that filled the selected row. A row that no card filled gives null, and
        // the payment screen is not opened.
        if(!ValidateUtils.isNullStr(vipCardBeanList)) {
            Intent intent = new Intent();
            VipCardBean bean = null;
            switch (curCardType) {
                case CARD_TYPE_MONTH:
                    bean = (VipCardBean) openVipCardMonthRl.getTag();
                    break;
                case CARD_TYPE_SEASON:
                    bean = (VipCardBean) openVipCardSeasonRl.getTag();
                    break;
                case CARD_TYPE_YEAR:
                    bean = (VipCardBean) openVipCardYearRl.getTag();
                    break;
            }
            if (bean == null) {
                return;
            }
            intent.putExtra("vipCard", bean);
            intent.setClass(this, PayActivity.class);
            // Opened for a result, so a finished payment can close this screen as well.
            startActivityForResult(intent, PAY_ONLINE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a PAY_ONLINE request that returns result code 144 closes the screen. Any other
        // result leaves the user here.
        if(requestCode == PAY_ONLINE && resultCode == 144){
            finish();
        }
    }
}
