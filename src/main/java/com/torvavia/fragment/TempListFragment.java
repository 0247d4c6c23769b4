/*
 * Shows three order lists (all, today and tomorrow) as pages of a LockScrollViewPager, with three
 * title tabs that switch between them and are recolored to mark the selected one. initView casts
 * the host activity to MyOrderAc and builds the pager. Every page change goes through the
 * page-change listener, which records currIndex, recolors the tabs and calls getData and
 * setPullFresh on the chosen child. When the fragment is shown again, only the current child
 * reloads. newInstance hands out one static instance, which onDestroy clears along with the
 * children's.
 */
package com.torvavia.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.torvavia.R;
import com.torvavia.activity.MyOrderAc;
import com.torvavia.adapter.TempFragmentAdapter;
import com.torvavia.utils.Constants;
import com.torvavia.view.LockScrollViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class TempListFragment extends BaseFragment {
    @InjectAll
    Views v;
    class Views
    {
        LinearLayout ll_temp_list_title;
        TextView tv_temp_list_all,tv_temp_list_today,tv_temp_list_tomo;
        RelativeLayout rl_temp_list_loading;
        ImageView iv_temp_list_loading;
        LockScrollViewPager vPager_temp_list;
    }

    TempAllFragment allFragment;
    TempTodayFragment todayFragment;
    TempTomoFragment tomoFragment;
    MyOrderAc mMyOrderAc;
    /**
     * These values serve as page indexes into fragmentList and also as filter codes for the list
     * request, since TempTodayFragment sends FILTER_TODAY. The order of the adds in initViewPager
     * must therefore match them.
     */
    public static final int FILTER_ALL = 0,FILTER_TODAY = 1,FILTER_TOMORROW = 2;
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>(); // 放fragment的集合
    /**
     * Starts on the all page and changes only in onPageSelected, so onHiddenChanged reloads
     * whichever page was last selected.
     */
    private int currIndex = 0;// 当前页卡编号

    /**
     * Shared by every newInstance call until releaseVariate sets it back to null.
     */
    private static TempListFragment tempListFrag;
    public TempListFragment() {}
    @Override
    public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fg_temp_list, container, false);
    }

    @Override
    public void initView() {
        // Throws ClassCastException if the host is not a MyOrderAc.
        mMyOrderAc = (MyOrderAc)getActivity();
        initViewPager();
    }

    /**
     * Tab clicks only move the pager. Recoloring, currIndex and the reload happen in the
     * page-change listener.
     */
    @InjectMethod(@InjectListener(listeners = OnClick.class,ids = { R.id.tv_temp_list_all,R.id.tv_temp_list_today,R.id.tv_temp_list_tomo}))
    private void clicks(View view) {
        switch (view.getId()) {
            case R.id.tv_temp_list_all:
                v.vPager_temp_list.setCurrentItem(FILTER_ALL);
                break;
            case R.id.tv_temp_list_today:
                v.vPager_temp_list.setCurrentItem(FILTER_TODAY);
                break;
            case R.id.tv_temp_list_tomo:
                v.vPager_temp_list.setCurrentItem(FILTER_TOMORROW);
                break;
            default:
                break;
        }
    }

    /**
     * When the host shows this fragment again, only the current page reloads its data from its
     * first page; the other pages are left as they were.
     */
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            switch (currIndex)
            {
                case FILTER_ALL:
                    allFragment.getData();
                    break;
                case FILTER_TODAY:
                    todayFragment.getData();
                    break;
                case FILTER_TOMORROW:
                    tomoFragment.getData();
                    break;
                default:
                    break;
            }
        }
        super.onHiddenChanged(hidden);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child manager after detach, so the next
            // getChildFragmentManager call builds a new one instead of reusing the old one. If the
            // field is not found under this name, the fragment fails with a RuntimeException.
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Analytics are sent only when Constants.open is set. The page name passed here must stay
        // identical to the one passed to onPageEnd in onPause so the two calls pair up.
        if(Constants.open){
            MobclickAgent.onPageStart("\u4e34\u65f6\u4fdd\u6d01\u8ba2\u5355\u5217\u8868\uff0c\u5305\u542b\u4eca\u5929\uff0c\u660e\u5929\uff0c\u540e\u5929");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(Constants.open){
            MobclickAgent.onPageEnd("\u4e34\u65f6\u4fdd\u6d01\u8ba2\u5355\u5217\u8868\uff0c\u5305\u542b\u4eca\u5929\uff0c\u660e\u5929\uff0c\u540e\u5929");
        }
    }

    @Override
    public void onDestroy() {
        // Clears the static instances before the framework tears the fragment down, so a later
        // newInstance builds fresh fragments.
        releaseVariate();
        super.onDestroy();
    }

    private void initViewPager() {
        // TempTodayFragment.newInstance ignores its string and returns its shared static instance.
        allFragment = TempAllFragment.newInstance("this is the all fragment");
        todayFragment = TempTodayFragment.newInstance("this is the today fragment");
        tomoFragment = TempTomoFragment.newInstance("this is the tomorrow fragment");
        fragmentList.add(allFragment);
        fragmentList.add(todayFragment);
        fragmentList.add(tomoFragment);
        v.vPager_temp_list.setAdapter(new TempFragmentAdapter(getChildFragmentManager(), fragmentList));
        // A limit of 2 keeps both other pages alive around any selected page, so none of the three
        // children is destroyed while swiping and each keeps its loaded rows.
        v.vPager_temp_list.setOffscreenPageLimit(2);
        v.vPager_temp_list.setCurrentItem(currIndex);
        // Called directly because the listener is attached only afterwards, so setting the first
        // item does not reach onPageSelected.
        itemSelectShow(currIndex);
        v.vPager_temp_list.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // currIndex is set before the switch because the switch reads it to choose which
                // child reloads.
                itemSelectShow(arg0);
                currIndex = arg0;
                switch (currIndex)
                {
                    case FILTER_ALL:
                        allFragment.getData();
                        allFragment.setPullFresh();
                        break;
                    case FILTER_TODAY:
                        todayFragment.getData();
                        todayFragment.setPullFresh();
                        break;
                    case FILTER_TOMORROW:
                        tomoFragment.getData();
                        tomoFragment.setPullFresh();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Gives the selected tab the white background and the other two the unclicked color. Any other
     * value leaves all three unchanged.
     */
    private void itemSelectShow(int item) {
        switch (item)
        {
            case FILTER_ALL:
                v.tv_temp_list_all.setBackgroundColor(mResources.getColor(R.color.font_white));
                v.tv_temp_list_today.setBackgroundColor(mResources.getColor(R.color.color_my_order_unclick));
                v.tv_temp_list_tomo.setBackgroundColor(mResources.getColor(R.color.color_my_order_unclick));
                break;
            case FILTER_TODAY:
                v.tv_temp_list_all.setBackgroundColor(mResources.getColor(R.color.color_my_order_unclick));
                v.tv_temp_list_today.setBackgroundColor(mResources.getColor(R.color.font_white));
                v.tv_temp_list_tomo.setBackgroundColor(mResources.getColor(R.color.color_my_order_unclick));
                break;
            case FILTER_TOMORROW:
                v.tv_temp_list_all.setBackgroundColor(mResources.getColor(R.color.color_my_order_unclick));
                v.tv_temp_list_today.setBackgroundColor(mResources.getColor(R.color.color_my_order_unclick));
                v.tv_temp_list_tomo.setBackgroundColor(mResources.getColor(R.color.font_white));
                break;
            default:
                break;
        }
    }
    private void releaseVariate() {
        tempListFrag = null;
        if(allFragment != null) {
            allFragment.releaseVariate();
        }
        if(todayFragment != null) {
            todayFragment.releaseVariate();
        }
        if(tomoFragment != null) {
            tomoFragment.releaseVariate();
        }
    }

    /**
     * Double-checked locking on the class: each call returns the same fragment until
     * releaseVariate clears the static.
     */
    public static TempListFragment newInstance() {
        if(tempListFrag == null) {
            synchronized (TempListFragment.class){
                if(tempListFrag == null) {
                    tempListFrag = new TempListFragment();
                }
            }
        }
        return tempListFrag;
    }
}
