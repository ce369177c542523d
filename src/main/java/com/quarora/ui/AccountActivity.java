/*
 * Shows forget-password, login and register fragments as pages 0, 1 and 2 of a ViewPager. One
 * shared submit button acts on whichever page is showing. Launch extras choose the starting page,
 * a start-main flag and a login_interface tag. Swiping is blocked, so the page changes only
 * through setCurrentPage. Submit hides the keyboard and calls submit on the current fragment, so
 * every page fragment must implement AccountSubmit or the cast fails.
 */
package com.quarora.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quarora.R;
import com.quarora.commons.config.Configuration;
import com.quarora.commons.tools.SoftInputUtil;
import com.quarora.ui.fragment.ForgetFragment;
import com.quarora.ui.fragment.LoginFragment;
import com.quarora.ui.fragment.RegistFragment;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.ArrayList;

/**
 * 登录以及注册主activity，使用fragment切换
 *
 */
public class AccountActivity extends BaseActivity {

    private View app_account_btn_close;
    private TextView app_account_btn_submit;
    public ViewPager app_account_pager;
    private PageFragmentAdapter mPageFragmentAdapter;

    public LoginFragment mLoginFragment;
    public RegistFragment mRegistFragment;
    public ForgetFragment mForgetFragment;

    /**
     * 0 为忘记密码 1 为登录 2 为注册
     */
    public int mCurrentSelectPage = 1;

    /**
     * Taken from the extra "input_param_start_main_activity", 0 when absent.
     */
    public int mStartMainState = 0;

    /**
     * "login_other" makes the close button return result 0 before finishing; stays "" when the
     * activity is launched without extras.
     */
    public String login_interface = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_account);

        initView();

        Bundle bundle = this.getIntent().getExtras();

        // Runs on every creation, including recreation after a configuration change.
        Configuration.clear();

        if (bundle != null) {
            // Missing keys fall back to page 1 (login), flag 0 and "login_welcome"; getString with
            // a default also replaces an explicit null.
            mCurrentSelectPage = bundle.getInt("input_param_select_page", 1);
            mStartMainState = bundle.getInt("input_param_start_main_activity", 0);
            login_interface = bundle.getString("login_interface", "login_welcome");
        }

        // Building the adapter also creates the three fragments and assigns the public fragment
        // fields.
        app_account_pager.setAdapter(mPageFragmentAdapter = new PageFragmentAdapter(getSupportFragmentManager()));
        app_account_pager.setCurrentItem(mCurrentSelectPage);

        // Consuming every touch stops the user from swiping between pages.
        app_account_pager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * 初始化组件
     */
    private void initView() {
        app_account_pager = (ViewPager) findViewById(R.id.app_account_pager);
        app_account_btn_close = findViewById(R.id.app_account_btn_close);
        app_account_btn_submit = (TextView) findViewById(R.id.app_account_btn_submit);

        app_account_btn_close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (login_interface.equals("login_other")) {
                    // Result 0 is RESULT_CANCELED.
                    setResult(0);
                }
                finish();
            }
        });

        app_account_btn_submit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(app_account_btn_submit.getWindowToken(), 0);

                // instantiateItem returns the fragment already held by the FragmentManager for
                // that position. After recreation this is the restored fragment, not the new
                // unattached one in pages.
                AccountSubmit submit = (AccountSubmit) mPageFragmentAdapter
                        .instantiateItem(app_account_pager, app_account_pager.getCurrentItem());
                submit.submit();
            }
        });
    }

    protected void onResume() {
        super.onResume();
        ZhugeSDK.getInstance().track(this, "注册登录找回密码界面");
    }

    @Override
    public void finish() {
        // Hides the keyboard while the pager's window is still shown; the transition override
        // after super.finish makes the screen slide out downward.
        SoftInputUtil.hideSoftInput(this, app_account_pager);
        super.finish();
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }

    /**
     * The page order here fixes the meaning of mCurrentSelectPage and of the num passed to
     * setCurrentPage.
     */
    public class PageFragmentAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> pages = new ArrayList<Fragment>();

        public PageFragmentAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            mForgetFragment = new ForgetFragment();
            mLoginFragment = new LoginFragment();
            mRegistFragment = new RegistFragment();
            pages.add(mForgetFragment);
            pages.add(mLoginFragment);
            pages.add(mRegistFragment);
        }

        public Fragment getItem(int position) {
            // Positions outside 0 to 2 throw IndexOutOfBoundsException.
            return pages.get(position);
        }

        public int getCount() {
            return pages.size();
        }
    }

    public void setCurrentPage(int num) {
        app_account_pager.setCurrentItem(num);
    }

    /**
     * Implemented by each page fragment so the shared submit button can trigger the current page's
     * action.
     */
    public interface AccountSubmit {
        void submit();
    }
}
