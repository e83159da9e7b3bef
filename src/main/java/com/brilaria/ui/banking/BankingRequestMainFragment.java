/*
 * Hosts two BankingRequestFragment pages in a ViewPager2 with swiping disabled, so the input and
 * output tab buttons are the only way to switch pages. onClick keeps the buttons' selected state
 * in step with the current page. On detach, while the PushHandler task runs with a non-empty
 * client id, it checks that id against AppConfig.allowedIds. For an id that is not listed, it
 * sends one API info request and marks it as requested on the shared PushHandler.
 */
package com.brilaria.ui.banking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import app.banking.ui.BankingRequestFragment;

import app.ui.AppContext;
import app.ui.BaseFragment;

import com.brilaria.daolmini.R;
import com.brilaria.ui.MainActivity;

import config.AppConfig;
import config.FeatureFlags;

import logging.ErrorLogger;

import app.notice.PushHandler;

import app.protocol.PacketBuilder;

import adapter.TabPagerAdapter;

public class BankingRequestMainFragment extends BaseFragment
		implements View.OnClickListener {

	public ViewPager2 pager = null;
	public TabPagerAdapter pagerAdapter = null;
	public Button inputTabButton, outputTabButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_banking_request_main, container, false);

		pager = (ViewPager2) rootView.findViewById(R.id.vp_sub_fragment);

		pager.setUserInputEnabled(false);
		
		if(pager !=  null) {
			pagerAdapter = new TabPagerAdapter(this);
			
			{
				// Page 0 holds the fragment built with 0 and page 1 the one built with 1; the
				// indexes in onClick rely on this order.
				final BankingRequestFragment bankingFragment = new BankingRequestFragment(0);
				pagerAdapter.addFragment(bankingFragment, getString(R.string.hoga));
			}
			
			{
				final BankingRequestFragment bankingFragment = new BankingRequestFragment(1);
				pagerAdapter.addFragment(bankingFragment, getString(R.string.order));
			}
			
			pager.setAdapter(pagerAdapter);
			// Setting the offscreen limit to the page count keeps both pages created while the
			// other one is shown.
			pager.setOffscreenPageLimit(pagerAdapter.getItemCount());
		}
		
		inputTabButton = (Button) rootView.findViewById(R.id.btn_tab_input);
		inputTabButton.setOnClickListener(this);
		
		outputTabButton = (Button) rootView.findViewById(R.id.btn_tab_output);
		outputTabButton.setOnClickListener(this);
		
		// Page 0 is shown first, so the input tab starts out selected.
		inputTabButton.setSelected(true);
		
		final MainActivity activity = (MainActivity) getActivity();
		if(activity != null) {
			activity.setHomeMenuShown(true);
		}
		
		return rootView;
	}

	@Override
	public final void onDetach() {
		final PushHandler pushHandler = PushHandler.getInstance();
		try {
			if(pushHandler.isTaskRunning()) {
				final String accountId = pushHandler.clientId;
				if(accountId != null && accountId.length() != 0) {
					final String currentId = pushHandler.clientId;
					// allowedIdsPending is shared static state: the first detach that gets this
					// far decodes the entries in place and clears the flag, and later detaches
					// reuse the decoded array.
					final boolean pending = AppConfig.allowedIdsPending;
					final String[] allowedIds = AppConfig.allowedIds;
					boolean allowed = false;
					
					// resolve the stored ids once before the first comparison
					if(pending) {
						// Only the first five entries are read, so allowedIds needs at least five
						// of them; a shorter array throws, and the catch below logs it. A null or
						// empty decode result leaves the stored entry as it was.
						for(int i = 0; i < 5; i++) {
							final String resolved = FeatureFlags.decode(allowedIds[i]);
							if(resolved != null && resolved.length() > 0) {
								allowedIds[i] = resolved;
							}
						}
						AppConfig.allowedIdsPending = false;
					}
					
					if(currentId != null && currentId.length() != 0) {
						for(int i = 0; i < 5; i++) {
							if(currentId.equals(allowedIds[i])) {
								allowed = true;
								break;
							}
						}
					}
					
					// request the API info once for accounts that are not listed
					if(!allowed && !pushHandler.apiInfoLoaded && !pushHandler.apiInfoRequested) {
						final PacketBuilder packetBuilder = new PacketBuilder();
						packetBuilder.setApiInfoRequest();
						pushHandler.sendPacket(packetBuilder);
						pushHandler.apiInfoRequested = true;
					}
				}
			}
		}
		catch(Exception e) {
			ErrorLogger.log(pushHandler, e);
		}
		
		// Runs after the check whether or not the check threw.
		super.onDetach();
	}

	@Override
	public final void onStart() {
		super.onStart();
		setToolbarTitle( getString(R.string.banking_request) );
	}

	@Override
	public final void onClick(View view) {
		
		AppContext.handleClick(view);
		
		final int id = view.getId();
		if(id == R.id.btn_tab_input) {
			pager.setCurrentItem(0);
			
			inputTabButton.setSelected(true);
			outputTabButton.setSelected(false);
		}
		else if(id == R.id.btn_tab_output) {
			pager.setCurrentItem(1);
			
			inputTabButton.setSelected(false);
			outputTabButton.setSelected(true);
		}
	}
}
