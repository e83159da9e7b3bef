/*
 * Shows a list of product code and market pairs and marks the one passed in as arguments. onCreate
 * turns the CurrentCode and MarketType arguments into selectedSelection. onCreateView fills the
 * loader's shared selectionList if it is empty, copies the entries that have a code into codes,
 * finds the position of the preselected pair and attaches a RecordListAdapter. Because the shared
 * list is built only while it is empty, later dialogs reuse it as it is. onViewCreated lets the
 * dialog be cancelled by back press and by outside touch.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.daolmini.R;

import java.util.ArrayList;

import app.config.EnvSetting;
import app.list.VerticalLayoutManager;
import logging.ErrorLogger;
import app.notice.PushHandler;
import config.AppConfig;
import app.trade.market.ProductLoader;
import app.ui.AppContext;
import app.ui.BaseDialogFragment;
import app.ui.listener.RecordListAdapter;
import app.widget.DividerDecoration;

import trade.data.CodeMap;
import trade.data.CodeMarketPair;
import trade.data.Market;
import trade.data.ProductCode;
import trade.data.ProductCodeTable;
import trade.data.ProductType;

public class CodeSelectDialog
extends BaseDialogFragment {

    /**
     * Entries this dialog shows, filled in onCreateView from the shared candidate list without the
     * null-code entries; selectedIndex is a position in this list.
     */
    public final ArrayList<CodeMarketPair> codes = new ArrayList<>();

    public RecyclerView codeList = null;
    public Drawable selectedDrawable = null;
    public Drawable unselectedDrawable = null;
    /**
     * Position in codes of the pair matching selectedSelection, or -1 when nothing was passed in
     * or nothing matches.
     */
    public int selectedIndex = -1;
    /**
     * Stays null when the code is empty, the market index does not resolve, the code is not in
     * allByCode, or reading the arguments throws.
     */
    public CodeMarketPair selectedSelection = null;

    @Override public final void onCreate(Bundle state) {

        super.onCreate(state);

        Bundle arg = getArguments();
        if(arg != null) {

            try {
                String code = arg.getString("CurrentCode");
                if(code != null && code.length() > 0) {

                    Market market = Market.fromIndex(arg.getInt("MarketType"));
                    if(market != null) {

                        ProductCode matched = (ProductCode)ProductLoader.getInstance().allByCode.get(code);
                        if(matched != null) {

                            selectedSelection = new CodeMarketPair(matched, market);
                        }
                    }
                }
            }
            catch(Exception error) {

                // Errors while reading the arguments are logged and nothing more, so the dialog
                // still opens, just with no preselected row.
                ErrorLogger.log(this, error);
            }
        }
    }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        if(dialog != null) {

            Window window = dialog.getWindow();
            if(window != null) {

                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }

        View root = inflater.inflate(R.layout.dialog_select_code, container);

        selectedDrawable = getDrawableRes(R.drawable.cdr_white);
        unselectedDrawable = getDrawableRes(R.drawable.cdr_gray_e9);

        ProductCodeTable repository = ProductLoader.getInstance();
        ArrayList<CodeMarketPair> candidates = repository.selectionList;
        // The shared list is filled only while it is empty, so flag values read here count on that
        // first build alone.
        if(candidates.size() <= 0) {

            // front may be null; entries built from it stay in the shared list but are dropped
            // when copied into codes.
            ProductCode front = repository.findFirstFuture();
            candidates.add(new CodeMarketPair( front, Market.MARKET_DEFAULT));

            boolean showOption = AppConfig.optionsEnabled;
            boolean showForeign = !AppConfig.foreignDisabled;
            boolean showForeignOption = AppConfig.foreignOptionsEnabled;

            if(showOption) {

                ProductCode optionSample = null;
                // optionSample is the first value the options map yields in its own iteration
                // order, or null when the map is missing or empty.
                CodeMap map = (CodeMap)repository.productLists.get(ProductType.PRODUCT_OPTIONS.toIndex());
                if(map != null && !map.isEmpty()) {

                    for(Object code : map.values()) {

                        optionSample = (ProductCode)code;
                        break;
                    }
                }

                // With options on, the order is first future (default), option sample (default),
                // first future (EUREX) if foreign is shown, then option sample (EUREX) if foreign
                // options are on; the foreign-option entry exists only in this branch.
                candidates.add(new CodeMarketPair(optionSample, Market.MARKET_DEFAULT));
                if(showForeign) { candidates.add(new CodeMarketPair(front, Market.MARKET_EUREX)); }
                if(showForeignOption) { candidates.add(new CodeMarketPair(optionSample, Market.MARKET_EUREX)); }
            }
            else if(showForeign) { candidates.add(new CodeMarketPair(front, Market.MARKET_EUREX)); }

            String codesInWatch = PushHandler.getInstance().getEnv(EnvSetting.ENV_SERVICE_FOREIGN_FUTURES_INTERNAL_CODES);
            if(codesInWatch != null && codesInWatch.length() > 0) {

                // A semicolon-separated list of codes; each code that findByCode resolves is
                // appended on the default market.
                String[] parsedOptions = codesInWatch.split(";");
                ArrayList<ProductCode> parsedCodes = new ArrayList<>();

                // codes known by default come first, in their default order
                String[] defaultCodes = repository.marketNames;
                // Example: marketNames A, B with setting X;B;A append A, then B, then X. A default
                // code listed twice is added once here, because of the break, while a repeated
                // non-default code is added once per listing in the second loop.
                for(String defaultCode : defaultCodes) {

                    for(String parsedOption : parsedOptions) {

                        if(defaultCode.equals(parsedOption)) {

                            ProductCode entry = repository.findByCode(defaultCode);
                            if(entry != null) { candidates.add(new CodeMarketPair(entry, Market.MARKET_DEFAULT)); }
                            break;
                        }
                    }
                }

                // then the remaining configured codes in their configured order
                for(String option : parsedOptions) {

                    // excluded is true when the option is not among marketNames, so the first loop
                    // has not added it.
                    boolean excluded = true;
                    for(String defaultCode : defaultCodes) {

                        if(defaultCode.equals(option)) {

                            excluded = false;
                            break;
                        }
                    }

                    if(excluded) {

                        ProductCode entry = repository.findByCode(option);
                        if(entry != null) { candidates.add(new CodeMarketPair(entry, Market.MARKET_DEFAULT)); }
                    }
                }
            }
        }

        // Copies the shared list into this dialog's own list, so later changes to the shared list
        // do not alter what this dialog shows. An entry with no code (no first future, or no
        // option) is not shown.
        for(CodeMarketPair candidate : candidates) { if(candidate.code != null) { codes.add(candidate); } }

        int selected = -1;
        CodeMarketPair current = selectedSelection;
        // A match needs an equal code and the same market; the first match wins, so a pair listed
        // twice selects its earlier position.
        if(current != null && current.code != null && current.market != null) {

            for(int count = 0; count < codes.size(); count++) {

                CodeMarketPair entry = codes.get(count);
                if(entry.code.equals(current.code) && entry.market == current.market) {

                    selected = count;
                    break;
                }
            }
        }

        this.selectedIndex = selected;
        this.codeList = (RecyclerView)root.findViewById(R.id.rv_code_list);

        VerticalLayoutManager manager = new VerticalLayoutManager(this);
        this.codeList.setLayoutManager(manager);

        Context context = this.getContext();
        Context metricsContext = this.getContext();
        // Without a fragment context the application context supplies the display metrics; the
        // fragment context itself, possibly null, still goes to DividerDecoration.
        if(metricsContext == null) { metricsContext = AppContext.context; }
        // One dp truncated to whole pixels, e.g. 2 on a screen of density 2.0.
        int dividerHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metricsContext.getResources().getDisplayMetrics());

        DividerDecoration decoration = new DividerDecoration(context, dividerHeight);
        decoration.setDrawable(this.getDrawableRes(R.drawable.shape_gray_f2));
        this.codeList.addItemDecoration(decoration);

        // codes, selectedIndex and both drawables are all set before the adapter is attached.
        RecordListAdapter adapter = new RecordListAdapter(this, 0);
        this.codeList.setAdapter(adapter);

        return root;
    }

    @Override public final void onStart() {

        super.onStart();
    }

    @Override public final void onViewCreated(View view, Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        if(dialog != null) {

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
    }
}
