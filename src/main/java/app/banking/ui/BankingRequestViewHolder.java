/*
 * Keeps the six column TextViews of one banking-request row. They are looked up once, when the
 * holder is created, so binding a row does not search the view tree again.
 */
package app.banking.ui;

import android.view.View;
import android.widget.TextView;

import com.brilaria.daolmini.R;

import app.recycler.BaseViewHolder;

public final class BankingRequestViewHolder extends BaseViewHolder {
    public final TextView bankingTypeView, requestTimeView, requestAmountView, allowTimeView, allowAmountView, memoView;

    public BankingRequestViewHolder(View itemView) {
        super(itemView);

        // Each cast expects a TextView at that id, and findViewById returns null when the layout
        // lacks the id.
        bankingTypeView = (TextView) itemView.findViewById(R.id.tv_column_banking_type);
        requestTimeView = (TextView) itemView.findViewById(R.id.tv_column_request_time);
        requestAmountView = (TextView) itemView.findViewById(R.id.tv_column_request_amount);
        allowTimeView = (TextView) itemView.findViewById(R.id.tv_column_allow_time);
        allowAmountView = (TextView) itemView.findViewById(R.id.tv_column_allow_amount);
        memoView = (TextView) itemView.findViewById(R.id.tv_column_memo);

    }
}
