/*
 * Shows a client event screen where the user submits KOSPI or Hang Seng index values and sees
 * results in a WebView. While the fragment is resumed, it listens to PushHandler for
 * ClientEventInfoEvent and asks for the event list. Each event is reposted to a main-looper
 * handler as message 21 with param1 as its object, and a MessageDispatcher handles it. Each click
 * on an enter view checks the typed number and sends the raw text with a product code.
 * buildResultHtml renders a ResultTuple as an HTML table page and marks the ranked row in red.
 */
package com.brilaria.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import event.ResultTuple;

import model.EventEntry;

import event.ClientEventInfoEvent;

import app.notice.PushHandler;
import app.notice.EventCallback;

import app.ui.handlers.MessageDispatcher;

import app.trade.market.ProductLoader;

import trade.data.ProductCode;

import app.ui.BaseFragment;
import app.ui.AppContext;

/***********************************************************************************************
 * Client Event
 ***********************************************************************************************/
public class ClientEventFragment extends BaseFragment implements EventCallback, View.OnClickListener {
	
	/**
	 * Base for message codes: DEFAULT_INDEX+21 gives what = 21 for event messages.
	 */
	public static final int DEFAULT_INDEX = 0;
	
	/**
	 * These views are assigned in onCreateView and are null before it runs.
	 */
	public WebView webView;
	public TextView kospiEnterIndex, hangsengEnterIndex, kospiMsg, hangsengMsg;
	public EditText kospiIndexInput, hangsengIndexInput;
	
	/**
	 * Posting through this main-looper handler means event data is handled on the UI thread,
	 * whatever thread onEvent is called on.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(2, this));

	@Override
	public void onEvent(final Class type, final Object param1, final Object param2) {
		if ( type == ClientEventInfoEvent.class ) {
			Message msg = handler.obtainMessage(DEFAULT_INDEX+21, param1);
			msg.sendToTarget();
		}
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if ( id == R.id.tv_kospi_enter_index ) {
			String index = AppContext.textOf(kospiIndexInput);
			double value = 0.0;
			// Text that does not parse (empty, "abc") leaves value at 0, so the check below
			// rejects it along with zero and negatives.
			try {
				value = Double.parseDouble(index);
			} catch (Exception e) {
				// not a number: treated as 0
			}
			if ( value <= 0 ) {
				showMessage(getString(R.string.wrong_price));
				return;
			}
			ProductCode product = ProductLoader.getInstance().findFirstFuture();
			// The text as typed is sent, not the parsed double, so "2500.50" goes out unchanged.
			PushHandler.getInstance().sendQuery(product.code, index);
		} else if ( id == R.id.tv_hangseng_enter_index ) {
			String index = AppContext.textOf(hangsengIndexInput);
			double value = 0.0;
			try {
				value = Double.parseDouble(index);
			} catch (Exception e) {
				// not a number: treated as 0
			}
			if ( value <= 0 ) {
				showMessage(getString(R.string.wrong_price));
				return;
			}
			// The Hang Seng entry uses the product found by code "HSI", not the first future.
			ProductCode product = ProductLoader.getInstance().findByCode("HSI");
			PushHandler.getInstance().sendQuery(product.code, index);
		}
	}
	
	/** build result Html */
	public static String buildResultHtml(final String itemName, final ResultTuple result, final int rank) {
		String resultBody = "", rowCode;
		// The row list is read from result.entries on every pass, and each cell is HTML-encoded so
		// user values cannot inject markup.
		for (int i=0; i<result.entries.size(); i++) {
			EventEntry entry = result.entries.get(i);
			// The row whose zero-based index equals rank is drawn in red. For example, rank 0
			// marks the first row, shown as number 1. A rank below 0 or at or past the list size
			// marks no row.
			rowCode = ( rank == i )? "<tr><td color=red>%d</td><td color=red>%s</td><td color=red>%s</td><td color=red>%s</td></tr>\n" : "<tr><td>%d</td><td>%s</td><td>%s</td><td>%s</td></tr>\n";
			resultBody += String.format(rowCode, i+1,
					TextUtils.htmlEncode(String.valueOf(entry.userId)),
					TextUtils.htmlEncode(String.valueOf(entry.enteredIndex)),
					TextUtils.htmlEncode(String.valueOf(entry.enteredTime)));
		}
		// The placeholders take, in order, the encoded title, itemName, the encoded reference
		// index and the built rows; "60%%" is escaped so the table width comes out as a literal
		// 60%.
		return String.format(
			"\n" +
			"<html>\n" +
			"\t<head>\n" +
			"\t\t<link rel=\"stylesheet\" type=\"text/css\" href=\"BDNBorder.css\">\n" +
			"\t</head>\n" +
			"<body>\n" +
				"\n" +
				"<h2 color=red>[%s]%s 당첨결과 (기준지수: %s)</h2>\n" +
				"\t<table width=\"60%%\" border=1>\n" +
				"\t\t<tr><td>순위</td><td>아이디</td><td>응모지수</td><td>응모시간</td></tr>\n" +
				"\t\t%s\n" +
				"\t</table>\n" +
			"</body>\n" +
			"</html>\n",
			TextUtils.htmlEncode(String.valueOf(result.title)), itemName,
			TextUtils.htmlEncode(String.valueOf(result.referenceIndex)), resultBody
		);
	}

	@Override
	public void onCreate(final Bundle state) {
		super.onCreate(state);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_client_event, container, false);
		
		webView = view.findViewById(R.id.wv_body);
		kospiEnterIndex = view.findViewById(R.id.tv_kospi_enter_index);
		hangsengEnterIndex = view.findViewById(R.id.tv_hangseng_enter_index);
		kospiIndexInput = view.findViewById(R.id.et_kospi_index);
		hangsengIndexInput = view.findViewById(R.id.et_hangseng_index);
		kospiMsg = view.findViewById(R.id.tv_kospi_msg);
		hangsengMsg = view.findViewById(R.id.tv_hangseng_msg);
		
		// Both enter views go to onClick, which tells them apart by view id.
		kospiEnterIndex.setOnClickListener(this);
		hangsengEnterIndex.setOnClickListener(this);
		
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);//줌가능
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        
        // JavaScript is enabled, and the page starts at 200 percent scale inside a wide viewport.
        webSettings.setJavaScriptEnabled(true);
        webView.setInitialScale(200);
        
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Scrollbars overlay the content and stay visible instead of fading.
        webView.setScrollbarFadingEnabled(false);
        
        MainActivity mainActivity = (MainActivity)getActivity();
        // Shows the home menu item in the hosting activity while this screen is shown.
        if ( mainActivity != null ) mainActivity.setHomeMenuShown(true);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The listener is registered before the list is requested, so the reply finds this
		// listener; onPause removes it, so events arrive only while the screen is resumed.
		PushHandler.getInstance().addListener(ClientEventInfoEvent.class, this);

		// 리스트 요구
		PushHandler.getInstance().requestEvent();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The title is set again on every start, because the toolbar is shared with other screens.
		setToolbarTitle(getString(R.string.client_event));
	}

	@Override
	public void onPause() {
		super.onPause();
		
		PushHandler.getInstance().removeListener(this);
	}
}
