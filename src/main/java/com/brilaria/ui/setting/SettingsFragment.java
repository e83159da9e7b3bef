/*
 * Builds the settings screen from two optional text banners and a two-page pager. The banners take
 * their visibility, colour and text from environment values read through PushHandler. The pager
 * holds the password-change page and the other-settings page. Swiping is turned off, so the two
 * tab buttons are the only way to change pages. On creation the screen asks MainActivity to show
 * the home menu item, and onResume sets the toolbar title each time the screen returns.
 */
package com.brilaria.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.brilaria.daolmini.R;
import com.brilaria.ui.MainActivity;

import app.notice.PushHandler;

import app.settings.ChangePasswordFragment;
import app.settings.EtcSettingsFragment;

import app.ui.AppContext;
import app.ui.BaseFragment;
import adapter.TabPagerAdapter;

import app.config.EnvSetting;

import app.format.ValueFormatter;

public class SettingsFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Set from the layout in onCreateView. A banner's colour and text are written only when its
	 * enable flag parses true.
	 */
	public TextView bannerText1;
	public TextView bannerText2;
    public ViewPager2 settingsPager = null;
    public TabPagerAdapter settingsAdapter = null;
    public Button tabPasswordButton;
    public Button tabEtcButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View aLayout = inflater.inflate(R.layout.fragment_settings, container, false);

        // 배너 처리 !!
        bannerText1 = aLayout.findViewById(R.id.tv_banner_1);
        bannerText2 = aLayout.findViewById(R.id.tv_banner_2);
        // ValueFormatter.parseFlag turns the raw environment string into the show/hide decision.
        // When it is false, banner 1 keeps the visibility the layout gives it, while banner 2 is
        // set INVISIBLE below.
        boolean isBanner1_show = ValueFormatter.parseFlag(
                PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER_ENABLE));
        String banner1_colorText = PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER_COLOR);
        int banner1_color = 0x00000000;
        try {
            // The setting is parsed as a decimal int and OR-ed with 0xFF000000 to force a fully
            // opaque alpha byte. For example "16711680" (0xFF0000) becomes 0xFFFF0000. A null or
            // non-numeric value throws, is swallowed, and leaves the colour at 0.
            banner1_color = Integer.parseInt(banner1_colorText) | 0xFF000000;
        }
        catch(Exception e) {}
        String banner1_text = PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER_STRING);
        boolean isBanner2_show = ValueFormatter.parseFlag(
                PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER2_ENABLE));
        String banner2_colorText = PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER2_COLOR);
        int banner2_color = 0x00000000;
        try {
            banner2_color = Integer.parseInt(banner2_colorText) | 0xFF000000;
        }
        catch(Exception e) {}
        String banner2_text = PushHandler.getInstance().getEnv(EnvSetting.ENV_MAIN_BANNER2_STRING);
        if(isBanner1_show) {
            bannerText1.setVisibility(View.VISIBLE);
            bannerText1.setTextColor(banner1_color);
            bannerText1.setText(banner1_text);
        }
        if(isBanner2_show) {
            bannerText2.setVisibility(View.VISIBLE);
            bannerText2.setTextColor(banner2_color);
            bannerText2.setText(banner2_text);
        }
        else {
            // INVISIBLE keeps the banner's layout space, so the views below do not shift.
            bannerText2.setVisibility(View.INVISIBLE);
        }


        this.settingsPager = aLayout.findViewById(R.id.vp_sub_fragment);
        // With swiping disabled, page changes come only from onClick's setCurrentItem calls.
        this.settingsPager.setUserInputEnabled(false);
        if(this.settingsPager != null) {
            this.settingsAdapter = new TabPagerAdapter(this);

            // The order of addFragment fixes the page indices: password is 0 and other settings is
            // 1, matching the indices onClick passes.
            this.settingsAdapter.addFragment(new ChangePasswordFragment(), getString(R.string.hoga));
            this.settingsAdapter.addFragment(new EtcSettingsFragment(), getString(R.string.order));

            this.settingsPager.setAdapter(this.settingsAdapter);
            // The offscreen limit equals the page count (2), so both pages stay created and
            // switching tabs does not rebuild them.
            this.settingsPager.setOffscreenPageLimit(this.settingsAdapter.getItemCount());
        }

        this.tabPasswordButton = aLayout.findViewById(R.id.btn_tab_change_password);
        this.tabPasswordButton.setOnClickListener(this);
        this.tabEtcButton = aLayout.findViewById(R.id.btn_tab_etc_settings);
        this.tabEtcButton.setOnClickListener(this);

        // The initial selection matches the pager's default page 0.
        this.tabPasswordButton.setSelected(true);

        MainActivity main = (MainActivity)getActivity();
        // This screen shows the home menu item; the speed order screen hides it.
        if(main != null)
            main.setHomeMenuShown(true);

        return aLayout;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.setToolbarTitle(getString(R.string.setting));
    }

    @Override
    public final void onClick(final View view) {
    	// AppContext.handleClick runs for every click before the tab check.
    	AppContext.handleClick(view);
    	int viewId = view.getId();
	    // Each branch moves the pager and selects its own button while deselecting the other, so
	    // one tab stays highlighted.
	    if(viewId == R.id.btn_tab_change_password) {
	    	this.settingsPager.setCurrentItem(0);
	    	this.tabPasswordButton.setSelected(true);
	    	this.tabEtcButton.setSelected(false);
	    }
	    else if(viewId == R.id.btn_tab_etc_settings) {
	    	this.settingsPager.setCurrentItem(1);
	    	this.tabPasswordButton.setSelected(false);
	    	this.tabEtcButton.setSelected(true);
	    }
	}
}
