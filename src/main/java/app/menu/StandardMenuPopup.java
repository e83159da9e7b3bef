/*
 * Shows a menu as a dropdown list anchored to a view, and acts as that menu's presenter. The
 * constructor builds the MenuAdapter and registers this instance with the MenuBuilder. show()
 * attaches listeners to the anchor, measures the content width once and passes the anchor,
 * gravity, width and adapter to popup. onDismiss marks the instance dismissed, re-enables menu
 * closing, removes the listeners added by show() and forwards to the dismiss listener. Once
 * dismissed, the instance cannot be shown again. A submenu opens in a new SubMenuPopupHelper,
 * which takes this popup's offsets and takes over its dismiss listener.
 */
package app.menu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.a2_2;
import androidx.appcompat.widget.n2_2;
import androidx.appcompat.widget.t2_2;

import com.brilaria.daolmini.R;

import views.ViewDirection;

public final class StandardMenuPopup extends MenuPopup implements PopupWindow.OnDismissListener, android.view.View.OnKeyListener {

	/**
	 * Added to the anchor's ViewTreeObserver in show() and removed in onDismiss().
	 */
	public final GlobalLayoutListener globalLayoutListener;
	/**
	 * Added to attachedView in show() and removed in onDismiss().
	 */
	public final AttachStateListener attachStateListener;
	public View anchorView;
	public int dropDownGravity;
	public final MenuAdapter adapter;
	public final Context context;
	public final int defStyleAttr;
	public final int defStyleRes;
	public final boolean showIcons;
	public View attachedView;
	public final t2_2 popup;
	public MenuPresenterCallback callback;
	public ViewTreeObserver observer;
	public PopupWindow.OnDismissListener dismissListener;
	/**
	 * Width cached from measureContentWidth; it is reused while sizeMeasured stays true.
	 */
	public int measuredWidth;
	public boolean sizeMeasured;
	/**
	 * Set by onDismiss and never cleared, so isShowing() is false from then on and show() throws.
	 */
	public boolean dismissed;
	public final MenuBuilder menu;
	public final int contentWidth;
	public boolean headerEnabled;

	public StandardMenuPopup(int defStyleAttr, int defStyleRes, Context context, View anchorView, MenuBuilder menu, boolean showIcon) {
		globalLayoutListener = new GlobalLayoutListener(1, this);
		attachStateListener = new AttachStateListener(1, this);
		dropDownGravity = 0;
		this.context = context;
		this.menu = menu;
		showIcons = showIcon;
		adapter = new MenuAdapter(menu, LayoutInflater.from(context), showIcon, R.layout.abc_popup_menu_item_layout);
		this.defStyleAttr = defStyleAttr;
		this.defStyleRes = defStyleRes;
		Resources resources = context.getResources();
		// For example, a screen 1080 px wide gives 540 unless the abc_config_prefDialogWidth
		// dimension is larger; the result is the cap passed to measureContentWidth.
		contentWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2, 
			resources.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
		this.anchorView = anchorView;
		popup = new t2_2(context, defStyleAttr, defStyleRes);
		// Registers this instance as a presenter of menu; onCloseMenu ignores close events from
		// any other builder.
		menu.addMenuPresenter(this, context);
	}

	@Override
	public boolean isShowing() {
		// Once dismissed this is false without asking popup.
		return !dismissed && popup.a();
	}

	@Override
	public final void onCloseMenu(MenuBuilder builder, boolean flag) {
		if (builder != menu) {
			return;
		}

		dismiss();
		MenuPresenterCallback callback1 = callback;
		if (callback1 != null) {
			callback1.onCloseMenu(builder, flag);
		}
	}

	@Override
	public final void updateMenuView() {
		// Clearing the flag makes the next show() measure the width again, since the items may
		// have changed.
		sizeMeasured = false;
		MenuAdapter adapter1 = adapter;
		if (adapter1 != null) {
			adapter1.notifyDataSetChanged();
		}
	}

	@Override
	public final void dismiss() {
		// Does nothing when already dismissed or not showing.
		if (isShowing()) {
			popup.dismiss();
		}
	}

	@Override
	public final void setCallback(MenuPresenterCallback callback1) {
		callback = callback1;
	}

	@Override
	public final boolean flagActionItems() {
		return false;
	}

	@Override
	public final boolean onSubMenuSelected(SubMenu subMenu) {
		if (subMenu.hasVisibleItems()) {
			SubMenuPopupHelper subMenuPopupHelper = new SubMenuPopupHelper(
				defStyleAttr, defStyleRes, context, attachedView, subMenu, showIcons
			);
			// The helper inherits this popup's callback and force-icon setting, and each is also
			// applied to the helper's popup when that popup already exists.
			subMenuPopupHelper.callback = callback;
			MenuPopup menuPopup = subMenuPopupHelper.popup;
			if (menuPopup != null) {
				menuPopup.setCallback(subMenuPopupHelper.callback);
			}
			boolean flag = MenuPopup.hasForceIcon(subMenu);
			subMenuPopupHelper.forceShowIcon = flag;
			MenuPopup menuPopup1 = subMenuPopupHelper.popup;
			if (menuPopup1 != null) {
				menuPopup1.setForceShowIcon(flag);
			}
			// The dismiss listener is handed to the helper and cleared here, so this popup's
			// onDismiss no longer calls it; menu closing stays disabled until onDismiss re-enables
			// it.
			subMenuPopupHelper.dismissListener = dismissListener;
			dismissListener = null;
			menu.setCloseEnabled(false);

			// Starts from the horizontal offset stored in popup.f by setHorizontalOffset and from
			// the value of popup.i().
			int forwardOffset = popup.f;
			int verticalOffset = popup.i();

			// When the resolved gravity is RIGHT (horizontal bits & 7 == 5), for example END under
			// a left-to-right layout, the offset is shifted by the anchor's width.
			if ((Gravity.getAbsoluteGravity(dropDownGravity, ViewDirection.layoutDirectionOf
				(anchorView)) & 7) == 5) {
				forwardOffset += anchorView.getWidth();
			}

			// didShow stays true if the helper is already showing; without an anchor it becomes
			// false, and the method returns false without calling onSubMenuOpened.
			boolean didShow = true;
			if (!subMenuPopupHelper.isShowing()) {
				if (subMenuPopupHelper.anchorView == null) {
					didShow = false;
				} else {
					subMenuPopupHelper.show(forwardOffset, verticalOffset, true, true);
				}
			}
			if (didShow) {
				MenuPresenterCallback callback = this.callback;
				if (callback != null) {
					callback.onSubMenuOpened(subMenu);
				}
				return true;
			}
		}

		return false;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		return null;
	}

	@Override
	public void onRestoreInstanceState(Parcelable parcelable) {
	}

	@Override
	public void initForMenu(MenuBuilder builder) {
	}

	@Override
	public void onDismiss() {
		dismissed = true;
		menu.setCloseEnabled(true);

		ViewTreeObserver observer1 = observer;
		if (observer1 != null) {
			// A ViewTreeObserver that is no longer alive throws when used, so a fresh one is
			// fetched from attachedView before the listener is removed.
			if (!observer1.isAlive()) {
				observer = attachedView.getViewTreeObserver();
			}
			observer.removeGlobalOnLayoutListener(globalLayoutListener);
			observer = null;
		}
		// attachedView is set only in show(), so this relies on show() having run first.
		attachedView.removeOnAttachStateChangeListener(attachStateListener);
		PopupWindow.OnDismissListener dismissListener = this.dismissListener;
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		boolean handled = false;
		// Only ACTION_UP (1) of KEYCODE_MENU (82) closes the popup and consumes the key; all other
		// keys pass through.
		if (keyEvent.getAction() == 1 && keyCode == 82) {
			dismiss();
			handled = true;
		}

		return handled;
	}

	@Override
	public void setAnchorView(View view) {
		anchorView = view;
	}

	@Override
	public void setForceShowIcon(boolean flag) {
		adapter.forceShowIcon = flag;
	}

	@Override
	public void setGravity(int gravity) {
		dropDownGravity = gravity;
	}

	@Override
	public void setHorizontalOffset(int i) {
		// onSubMenuSelected reads this value back as the submenu's starting horizontal offset.
		popup.f = i;
	}

	@Override
	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		dismissListener = onDismissListener;
	}

	@Override
	public void setShowTitle(boolean enabled) {
		headerEnabled = enabled;
	}

	@Override
	public void setVerticalOffset(int offset) {
		popup.l(offset);
	}

	@Override
	public a2_2 getListView() {
		return popup.c_3;
	}

	@Override
	public void show() {
		boolean valid = true;
		if (!isShowing()) {
			// A dismissed instance or a null anchor leaves valid false, and show() then throws
			// IllegalStateException; calling it while already showing does nothing.
			if (dismissed) {
				valid = false;
			} else {
				View view = anchorView;
				if (view != null) {
					attachedView = view;
					n2_2 listPopupWindow = popup;
					listPopupWindow.z.setOnDismissListener(this);
					listPopupWindow.p = this;
					listPopupWindow.y = true;
					listPopupWindow.z.setFocusable(true);
					View view1 = attachedView;
					// The layout listener is added only when no observer is held, so it is not
					// registered twice, but the observer reference is refreshed either way.
					boolean flag = observer == null;
					observer = view1.getViewTreeObserver();
					if (flag) {
						observer.addOnGlobalLayoutListener(globalLayoutListener);
					}
					view1.addOnAttachStateChangeListener(attachStateListener);
					listPopupWindow.o = view1;
					listPopupWindow.l = dropDownGravity;
					// Measured only on the first show or after updateMenuView has cleared
					// sizeMeasured.
					if (!sizeMeasured) {
						measuredWidth = MenuPopup.measureContentWidth(adapter, context, contentWidth);
						sizeMeasured = true;
					}
					listPopupWindow.r(measuredWidth);
					listPopupWindow.z.setInputMethodMode(2);

					// The epicenter rect is copied, so later changes to epicenterBounds do not
					// affect this showing.
					Rect rect1 = epicenterBounds;
					if (rect1 == null) {
						listPopupWindow.x = null;
					} else {
						listPopupWindow.x = new Rect(rect1);
					}
					listPopupWindow.h();
					a2_2 listView = listPopupWindow.c_3;
					listView.setOnKeyListener(this);
					// A disabled, non-selectable header row with the menu title is added only when
					// setShowTitle(true) was called and the menu has a headerTitle.
					if (headerEnabled) {
						MenuBuilder menuBuilder = menu;
						if (menuBuilder.headerTitle != null) {
							FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(context).inflate(R
								.layout.abc_popup_menu_header_item_layout, listView, false);
							TextView textView = (TextView) frameLayout.findViewById(android.R.id.title);
							if (textView != null) {
								textView.setText(menuBuilder.headerTitle);
							}
							frameLayout.setEnabled(false);
							listView.addHeaderView(frameLayout, null, false);
						}
					}
					MenuAdapter menuAdapter = adapter;
					listPopupWindow.n(menuAdapter);
					listPopupWindow.h();
				} else {
					valid = false;
				}
			}
		}
		if (!valid) {
			throw new IllegalStateException("StandardMenuPopup cannot be used without an anchor");
		}
	}
}
