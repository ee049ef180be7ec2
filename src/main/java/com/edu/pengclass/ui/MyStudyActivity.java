/*
 * Shows two MyStudyFragment pages in a ViewPager, one created with statusWhat 0 and the other with
 * statusWhat 1, and keeps a RadioGroup in step with whichever page is visible. onCreate calls
 * getPageParams, initView, setContent and setListener in that order: arguments must be attached
 * before the fragments reach the adapter, and views must be found before the pager is loaded or
 * listeners are set. A pager swipe checks the matching radio button, and a radio change moves the
 * pager only when it shows a different page. After the activity is stopped and started again, both
 * fragments are asked to reload with index and limit.
 */
package com.edu.pengclass.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.edu.pengclass.R;
import com.edu.pengclass.adapter.MyPagerAdapter;
import com.edu.pengclass.config.CommonParametersConstant;
import com.edu.pengclass.fragment.MyStudyFragment;
import com.edu.pengclass.ui.base.BaseFragment;
import com.edu.pengclass.ui.base.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * 我的学习
 *
 */
public class MyStudyActivity extends BaseFragmentActivity implements View.OnClickListener {
    private RadioGroup myStudyBtnGroup;
    private ViewPager myStudyPager;

    /**
     * Handed to MyPagerAdapter in loadViewPager.
     */
    protected FragmentManager manager = getSupportFragmentManager();

    private int limit = CommonParametersConstant.limit;
    /**
     * Stays 0 in this class; the radio listener declares its own local index, which shadows this
     * field.
     */
    private int index = 0;

    /**
     * These two values are used both as the fragments' statusWhat argument and as pager positions,
     * so the fragment order in loadViewPager must match them.
     */
    private final int WHAT_LEFT = 0;
    private final int WHAT_RIGHT = 1;

    /**
     * Set in onStop and read in onStart, so the first onStart after onCreate does not trigger a
     * reload.
     */
    private boolean isStop = false;

    /**
     * Both fragments are created with the activity so their arguments can be set in getPageParams
     * before the adapter is built.
     */
    private MyStudyFragment unStudyFragment= new MyStudyFragment();
    private MyStudyFragment studyFragment = new MyStudyFragment();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_study);

        getPageParams();
        initView();
        setContent();
        setListener();

    }

    @Override
    protected void getPageParams() {
        Bundle unStudyBundle = new Bundle();
        Bundle studyBundle = new Bundle();

        // The same key with different values is what distinguishes the two otherwise identical
        // fragments.
        unStudyBundle.putInt("statusWhat", WHAT_LEFT);
        studyBundle.putInt("statusWhat", WHAT_RIGHT);

        unStudyFragment.setArguments(unStudyBundle);
        studyFragment.setArguments(studyBundle);
    }

    @Override
    protected void initView() {
        myStudyPager = (ViewPager) findViewById(R.id.myStudyPager);
        myStudyBtnGroup = (RadioGroup) findViewById(R.id.myStudyBtnGroup);
    }

    @Override
    protected void setContent() {
        setTop(R.mipmap.menubar_return, -1, getString(R.string.my_study));
        loadViewPager();
    }

    private void loadViewPager() {
        if(myStudyPager != null) {
            // Clears any child views already in the pager before a new adapter is attached.
            myStudyPager.removeAllViews();
        }
        ArrayList<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
        // List order fixes page positions: the unstudied fragment is page 0 (WHAT_LEFT), the
        // studied one page 1 (WHAT_RIGHT).
        fragmentList.add(unStudyFragment);
        fragmentList.add(studyFragment);

        MyPagerAdapter pagerAdapter = new MyPagerAdapter(manager, fragmentList);
        myStudyPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so neither is torn down on
        // switching and both can take updateData on restart.
        myStudyPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(isStop) {
            unStudyFragment.updateData(index, limit);
            studyFragment.updateData(index, limit);

            isStop = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
    }

    @Override
    protected void setListener() {
        menubarLeft.setOnClickListener(this);
        myStudyBtnGroup.setOnCheckedChangeListener(changeListener);
        myStudyPager.setOnPageChangeListener(pagerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menubarLeft:
                finish();
                break;
        }
    }

    /**
     * 按选中的按钮切换页面
     */
    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Starts at 0, so an unrecognised checkedId selects the first page.
            int index = 0;
            switch (checkedId) {
                case R.id.myUnStudyBtn:
                    index = WHAT_LEFT;
                    break;
                case R.id.myStudiedBtn:
                    index = WHAT_RIGHT;
                    break;
            }

            // This check ends the loop in which onPageSelected checks a button and this listener
            // would otherwise set the same page again.
            if(myStudyPager.getCurrentItem() != index) {
                myStudyPager.setCurrentItem(index);
            }
        }
    };

    private ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Reads the pager's current item rather than the position argument; after a selection
            // the two are equal.
            switch (myStudyPager.getCurrentItem()) {
                case WHAT_LEFT:
                    myStudyBtnGroup.check(R.id.myUnStudyBtn);
                    break;
                case WHAT_RIGHT:
                    myStudyBtnGroup.check(R.id.myStudiedBtn);
                    break;
            }
        }
    };
}
