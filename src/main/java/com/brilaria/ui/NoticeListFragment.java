/*
 * Shows the notice list in a RecyclerView. Each resume rebuilds a local NoticeList from the
 * PushHandler's new notices followed by its other notices, then refreshes the adapter. While
 * resumed it listens for NoticeEvent and forwards each one as message 21 to a main-looper handler
 * run by MessageDispatcher, and creating the view asks the hosting MainActivity to register its
 * home menu.
 */
package com.brilaria.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.daolmini.R;

import app.ui.BaseDialogFragment;
import app.ui.BaseFragment;
import app.ui.FragmentDismissListener;
import app.notice.EventCallback;
import app.notice.PushHandler;
import app.config.Notice;
import app.config.NoticeList;
import event.NoticeEvent;
import app.ui.handlers.MessageDispatcher;
import app.ui.listener.RecordListAdapter;
import app.widget.DividerDecoration;

public class NoticeListFragment extends BaseFragment implements EventCallback, FragmentDismissListener {
	public static final int DEFAULT_TYPE = 0;
	public RecordListAdapter adapter;						// 이 프레그먼트에서 쓰이는 리스트 공용 어댑터
	public RecyclerView recyclerView;						// 공지 리스트 뷰
	public Notice selectedNotice = null;
	/**
	 * Cleared and refilled in place on every resume rather than replaced.
	 */
	public final NoticeList noticeList = new NoticeList();		// 나의 로컬 리스트
	public final Handler handler = new Handler(Looper.getMainLooper(), new MessageDispatcher(6, this));

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notice_list, container, false);

		this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);

		LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
		this.recyclerView.setLayoutManager(layoutManager);
		DividerDecoration itemDecoration = new DividerDecoration(requireContext(), 2);
		itemDecoration.setDrawable(getDrawableRes(R.drawable.shape_gray_light_2dp));
		this.recyclerView.addItemDecoration(itemDecoration);
		this.adapter = new RecordListAdapter(this, 0);
		this.recyclerView.setAdapter(this.adapter);

		// 액티비티 홈 메뉴 등록
		MainActivity mainActivity = (MainActivity) getActivity();
		// A fragment that is not attached has no activity, so the null check skips registration.
		if (null != mainActivity)
			mainActivity.setHomeMenuShown(true);

		return view;
	}

	@Override
	public final void onPause() {
		super.onPause();

		// Stops NoticeEvent delivery while paused; onResume subscribes again.
		PushHandler.getInstance().removeListener(this);
	}

	@Override
	public final void onResume() {
		super.onResume();

		PushHandler.getInstance().addListener(NoticeEvent.class, this);

		PushHandler pushHandler = PushHandler.getInstance();
		this.noticeList.clear();
		// New notices are added before the rest, so they come first in the local list.
		this.noticeList.addAll(pushHandler.newNotices);
		this.noticeList.addAll(pushHandler.notices);
        this.adapter.refresh();
	}

	@Override
	public final void onStart() {
		super.onStart();

		setToolbarTitle(getString(R.string.notice_list));
	}

	@Override
	public final void onEvent(Class event, Object object, Object data) {
		if (event == NoticeEvent.class) {
			// The event object rides along as the message payload and is handled on the main
			// thread.
			Message msg = this.handler.obtainMessage(21, object);
			msg.sendToTarget();
		}
	}

	@Override
	public final void onResult(BaseDialogFragment fragment, boolean positive) {
	}
}
