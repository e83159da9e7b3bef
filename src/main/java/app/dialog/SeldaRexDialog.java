/*
 * A quick order dialog: a price wheel around a chosen order book row, plus sell and buy quantity
 * counters. onCreate places a window of up to 40 rows around the DataListIndex argument, and
 * onCreateView fills the wheel from OrderBook and sends every button to onClick. An order button
 * records side, quantity and whether it is a market order. It then either reports success at once
 * when a stored flag is on, or opens a MessageDialog whose confirmation comes back through
 * onResult. The close button reports false and dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.brilaria.daolmini.R;

import java.util.LinkedList;

import app.orderbook.OrderBook;
import config.FeatureFlags;
import app.ui.BaseDialogFragment;
import app.ui.FragmentDismissListener;

import trade.data.OrderSide;

public class SeldaRexDialog
extends BaseDialogFragment
implements
		View.OnClickListener,
		FragmentDismissListener,
		NumberPicker.OnValueChangeListener {

    /**
     * Side chosen by the last order button; reset to POS_NONE at the start of each order tap.
     */
    public OrderSide pendingPosition = OrderSide.POS_NONE;

    public TextView sellingCountView;

    public TextView buyingCountView;

    public NumberPicker pricePicker;

    /**
     * Order book row whose price the wheel shows; onValueChange keeps it in step with the picker.
     */
    public int selectedIndex;

    /**
     * Order book row of the wheel's first entry; the wheel value is an offset from it.
     */
    public int baseIndex;

    public int orderQuantity = 0;

    public boolean marketOrder = false;

    @Override public final void onCreate(Bundle state) {

        super.onCreate(state);

        Bundle arg = getArguments();
        if(arg != null) {

            this.selectedIndex = arg.getInt("DataListIndex");

            // the picker shows 40 prices starting 20 rows above the selected one
            this.baseIndex = this.selectedIndex - 20;
            // Near the top of the book the window starts at row 0: a selected index of 5 gives
            // base 0 and wheel value 5, while 30 gives base 10 and value 20.
            if(this.baseIndex < 0) { this.baseIndex = 0; }
        }

        // Both styles are set before the view exists.
        this.setStyle(STYLE_NO_TITLE, 0);
        // setStyle stores one style, so this call replaces the one before it and STYLE_NO_FRAME is
        // the style in effect.
        this.setStyle(STYLE_NO_FRAME, 0);
    }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.dialog_speed_order, container);

        root.findViewById(R.id.tv_selling_market_price).setOnClickListener(this);
        root.findViewById(R.id.tv_selling_now).setOnClickListener(this);
        root.findViewById(R.id.tv_selling_count_minus).setOnClickListener(this);
        root.findViewById(R.id.tv_selling_count_plus).setOnClickListener(this);

        root.findViewById(R.id.tv_buying_market_price).setOnClickListener(this);
        root.findViewById(R.id.tv_buying_now).setOnClickListener(this);
        root.findViewById(R.id.tv_buying_count_minus).setOnClickListener(this);
        root.findViewById(R.id.tv_buying_count_plus).setOnClickListener(this);

        root.findViewById(R.id.btn_close).setOnClickListener(this);

        this.pricePicker = (NumberPicker)root.findViewById(R.id.np_price);
        this.sellingCountView = (TextView)root.findViewById(R.id.tv_selling_count_current);
        this.buyingCountView = (TextView)root.findViewById(R.id.tv_buying_count_current);

        OrderBook book = OrderBook.getInstance();
        LinkedList<String> prices = new LinkedList<>();

        // Stops at 40 rows or at the end of the book, whichever comes first.
        for(int count = 0; count < 40 && this.baseIndex + count < book.getRowCount(); ++count) { prices.add(book.getRow(this.baseIndex + count).price); }

        String[] priceList = prices.toArray(new String[0]);

        this.pricePicker.setDisplayedValues(priceList);
        this.pricePicker.setMinValue(0);
        this.pricePicker.setMaxValue(priceList.length - 1);
        this.pricePicker.setValue(this.selectedIndex - this.baseIndex);
        this.pricePicker.setWrapSelectorWheel(false);
        this.pricePicker.setOnValueChangedListener(this);

        // Both counters start at 1 and are read back from their text when an order button is
        // tapped.
        this.sellingCountView.setText("1");
        this.buyingCountView.setText("1");

        return root;
    }

    @Override public final void onStart() {

        super.onStart();
    }

    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
		if(dialog != null) {

			Window window = dialog.getWindow();
			if(window != null) {

				window.setBackgroundDrawable(this.getDrawableRes(R.drawable.cdr_transparent));
			}
		}
    }

    /**
     * Called by the MessageDialog opened in onClick; a confirmation reports success and closes,
     * while a decline leaves this dialog open.
     */
    @Override public final void onResult(BaseDialogFragment fragment, boolean confirmed) {

        if(confirmed) {

            this.notifyListener(true);
            this.dismiss();
        }
    }

    @Override public final void onClick(View view) {

        int id = view.getId();
        if(id == R.id.btn_close) {

            this.notifyListener(false);
            this.dismiss();

            return;
        }

        TextView counter = null;
        boolean plus = false;

        if(id == R.id.tv_selling_count_minus) {

            counter = this.sellingCountView;
        }
        else if(id == R.id.tv_selling_count_plus) {

            plus = true;
            counter = this.sellingCountView;
        }
        else if(id == R.id.tv_buying_count_minus) {

            counter = this.buyingCountView;
        }
        else if(id == R.id.tv_buying_count_plus) {

            plus = true;
            counter = this.buyingCountView;
        }

        if(counter != null) {

            // Counters never go below 1 and have no upper limit.
            int current = Integer.parseInt(counter.getText().toString());
            if(plus) { ++current; }
            else {

                if(current > 1) { --current; }
            }

            counter.setText(String.valueOf(current));
            return;
        }

        // Reset first, so a tap that matches no order button carries no side or market flag over
        // from an earlier tap.
        this.pendingPosition = OrderSide.POS_NONE;
        this.marketOrder = false;

        if(id == R.id.tv_selling_market_price) {

            this.pendingPosition = OrderSide.POS_SELL;
            this.orderQuantity = Integer.parseInt(this.sellingCountView.getText().toString());
            this.marketOrder = true;
        }
        else if(id == R.id.tv_selling_now) {

            this.pendingPosition = OrderSide.POS_SELL;
            this.orderQuantity = Integer.parseInt(this.sellingCountView.getText().toString());
        }
        else if(id == R.id.tv_buying_market_price) {

            this.pendingPosition = OrderSide.POS_BUY;
            this.orderQuantity = Integer.parseInt(this.buyingCountView.getText().toString());
            this.marketOrder = true;
        }
        else if(id == R.id.tv_buying_now) {

            this.pendingPosition = OrderSide.POS_BUY;
            this.orderQuantity = Integer.parseInt(this.buyingCountView.getText().toString());
        }

        String dialogMessage = null;
        // A market order shows only the market price text; otherwise the price at selectedIndex
        // and the quantity are shown.
        if(this.marketOrder) { dialogMessage = this.getString(R.string.market_price); }
        else { dialogMessage = this.getString(R.string.order_info, OrderBook.getInstance().getRow(this.selectedIndex).price, this.orderQuantity); }

        dialogMessage = dialogMessage + "\n" + this.getString(R.string.are_you_order);
        String infoMessage = this.getString(R.string.how_to_turn_off_popup);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Two thirds of the screen height, divided first: 1920 pixels gives 640, then 1280.
        int popupHeight = (metrics.heightPixels / 3) * 2;

        // when the stored setting is on, the order goes out without the confirmation popup
		if(FeatureFlags.getBoolean("L7TBN0AVI6HZHY2AN9JRIZIQN0N9IQJRHZ2AN9IQSAJRISIZISARIS")) {

            this.notifyListener(true);
            this.dismiss();
        }
        else {

            FragmentManager fragmentManager = this.getParentFragmentManager();
            MessageDialog dialog = MessageDialog.create(dialogMessage, infoMessage, popupHeight);
            if(dialog != null) {

                // The answer arrives in this dialog's onResult.
                dialog.listener = this;
                dialog.show(fragmentManager, "CustomDialogFragment");
            }
        }
    }

    @Override public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {

        // Example: baseIndex 10 and wheel value 3 select row 13.
        this.selectedIndex = this.baseIndex + newVal;
    }
}
