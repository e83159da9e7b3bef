/*
 * Shows either a deposit or a withdrawal request form, chosen by the "kind" argument, and sends
 * the request to the server after the user confirms it in a dialog. onCreate picks the mode and
 * builds a Handler on the main thread, and onCreateView inflates the matching layout, wires the
 * buttons and fills the bank fields through fillBankInfo. While the fragment is resumed it listens
 * on PushHandler for account and message events and passes them to that Handler as messages 21 and
 * 22. A request click checks the amount and opens a MessageDialog, and onResult builds and sends
 * the packet only when that dialog was accepted.
 */
package app.banking.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import com.brilaria.daolmini.R;

import app.config.BaseSession;
import app.config.EnvSetting;
import app.dialog.MessageDialog;
import event.AccountEvent;
import event.MessageEvent;
import app.format.ValueFormatter;
import logging.ErrorLogger;
import message.NoticeMessage;
import app.notice.Config;
import app.notice.EventCallback;
import app.notice.PushHandler;
import app.protocol.PacketBuilder;
import app.ui.AppContext;
import app.ui.BaseDialogFragment;
import app.ui.BaseFragment;
import app.ui.FragmentDismissListener;
import app.ui.handlers.MessageDispatcher;


@SuppressWarnings({"FieldCanBeLocal", "SameParameterValue"})
public final class BankingRequestFragment extends BaseFragment implements EventCallback, View.OnClickListener, FragmentDismissListener {
	// DEFAULT_MODE has the same value as DEPOSIT_MODE, so a caller passing it gets the deposit
	// form.
	public static final int DEFAULT_MODE = (0);
	private static final int DEPOSIT_MODE = (0);
	private static final int WITHDRAW_MODE = (1);

	// onClick starts from ERROR_CHECK_AMOUNT and shows whichever of these messages the checks end
	// on.
	private static final int ERROR_CANNOT_BANKING_UNDER_10000 = R.string.cannot_request_under_10000;
	private static final int ERROR_PLEASE_INPUT_DEPOSIT_NAME = R.string.please_input_banking_deposit_name;
	private static final int ERROR_CHECK_AMOUNT = R.string.please_check_amount;

    // Copied from the "kind" argument in onCreate, and every callback switches on it. Values other
    // than 0 and 1 fall to the default branches.
    public int kind;
	// Built in onCreate on the main Looper, and null before that. onEvent posts to it so the work
	// for each event runs on the main thread, whatever thread PushHandler calls from.
	public Handler uiHandler;

	public EditText bankNameInput;
	public EditText bankAccountInput;
	public EditText bankOwnerInput;
	// The same field serves both layouts: it holds the depositor name in the deposit form and the
	// available amount in the withdraw form.
	public EditText primaryInput;
	public EditText amountInput;
	public EditText detailInput;

	// The kind goes into the arguments rather than only into a field, so the value survives when
	// the system re-creates the fragment through the no-argument constructor.
	public BankingRequestFragment(int fragmentType) {
		super();
		Bundle arguments = new Bundle();
		arguments.putInt("kind", fragmentType);
		setArguments(arguments);
	}

	/**
	 * Used when the FragmentManager re-creates the fragment: the kind comes back from the
	 * arguments in onCreate.
	 */
	public BankingRequestFragment() {
		super();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requireArguments throws IllegalStateException when no arguments are set, as happens when
		// the no-argument constructor is called directly rather than during a restore.
		final int fragmentType = requireArguments().getInt("kind");

		this.kind = fragmentType;

		// Each mode gets its own MessageDispatcher number: 10 for withdraw and 9 otherwise.
		switch(fragmentType) {
			case WITHDRAW_MODE:
				this.uiHandler = new Handler(Looper.getMainLooper(), new MessageDispatcher(10, this));
				break;

			case DEPOSIT_MODE:
				default:
				this.uiHandler = new Handler(Looper.getMainLooper(), new MessageDispatcher(9, this));
				break;
		}
	}

	@Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts use the same ids for the bank, amount and detail fields. Only the request
        // button, the meaning of primaryInput and the extra all-amount button differ.
        switch(kind) {
            case DEPOSIT_MODE: {
                final View view = inflater.inflate(R.layout.fragment_banking_request_deposit, container, false);

                view.findViewById(R.id.btn_request_deposit).setOnClickListener(this);
                view.findViewById(R.id.btn_init_all).setOnClickListener(this);
                view.findViewById(R.id.btn_unit_1).setOnClickListener(this);
                view.findViewById(R.id.btn_unit_10).setOnClickListener(this);
                view.findViewById(R.id.btn_unit_50).setOnClickListener(this);
                view.findViewById(R.id.btn_unit_100).setOnClickListener(this);

                bankNameInput = view.findViewById(R.id.et_bank_name);
                bankAccountInput = view.findViewById(R.id.et_bank_account_number);
                bankOwnerInput = view.findViewById(R.id.et_bank_owner);
                primaryInput = view.findViewById(R.id.et_deposit_name);
                amountInput = view.findViewById(R.id.et_amount);
                detailInput = view.findViewById(R.id.et_request_detail);

                // Passing false clears the amount and detail as well as loading the bank data, so
                // every view creation starts with a fresh form.
                fillBankInfo(false);

				primaryInput.setFilters(new InputFilter[]{AppContext.nameInputFilter});
				detailInput.setFilters(new InputFilter[]{AppContext.memoInputFilter});
				amountInput.addTextChangedListener(new AmountWatcher(2, this));
                return view;
                }

			case WITHDRAW_MODE:
			default: {
				final View view = inflater.inflate(R.layout.fragment_banking_request_withdraw, container, false);

				view.findViewById(R.id.btn_request_withdraw).setOnClickListener(this);
				view.findViewById(R.id.btn_init_all).setOnClickListener(this);
				view.findViewById(R.id.btn_all_amount).setOnClickListener(this);
				view.findViewById(R.id.btn_unit_1).setOnClickListener(this);
				view.findViewById(R.id.btn_unit_10).setOnClickListener(this);
				view.findViewById(R.id.btn_unit_50).setOnClickListener(this);
				view.findViewById(R.id.btn_unit_100).setOnClickListener(this);

				bankNameInput = view.findViewById(R.id.et_bank_name);
				bankAccountInput = view.findViewById(R.id.et_bank_account_number);
				bankOwnerInput = view.findViewById(R.id.et_bank_owner);
				// In this layout primaryInput is the available-amount field, and fillBankInfo
				// writes the formatted balance into it.
				primaryInput = view.findViewById(R.id.et_available_amount);
				amountInput = view.findViewById(R.id.et_amount);
				detailInput = view.findViewById(R.id.et_request_detail);

				fillBankInfo(false);


				detailInput.setFilters(new InputFilter[]{AppContext.memoInputFilter});
				amountInput.addTextChangedListener(new AmountWatcher(3, amountInput));

				return view;
			}
        }
    }
	@Override
	public final void onPause() {
		switch(kind) {
			case DEPOSIT_MODE:
				// Both kinds do the same thing here: stop push listening, to match the listeners
				// added in onResume.
				super.onPause();
				PushHandler.getInstance().removeListener(this);
				break;

			case WITHDRAW_MODE:
				default:
				super.onPause();
				PushHandler.getInstance().removeListener(this);
				break;
		}
	}
	@Override
	public final void onResume() {
		// Listeners are added here and removed in onPause, so events arrive only while the
		// fragment is resumed. The open-action message is sent on every resume, not just the
		// first.
		switch(kind) {
			case DEPOSIT_MODE:
				super.onResume();
				PushHandler.getInstance().addListener(AccountEvent.class, this);
				PushHandler.getInstance().addListener(MessageEvent.class, this);
				PushHandler.getInstance().sendMessage(getString(R.string.action_open__deposit));
				break;

			case WITHDRAW_MODE:
				default:
				super.onResume();
				PushHandler.getInstance().addListener(AccountEvent.class, this);
				PushHandler.getInstance().addListener(MessageEvent.class, this);
				PushHandler.getInstance().sendMessage(getString(R.string.action_open__withdraw));
				break;
		}
	}

	// Forwards a notice to the activity only when its code matches the mode: 1 for deposit, 2 for
	// withdraw. A null notice or any other code is ignored.
	public final void onBankingResult(final NoticeMessage notice) {
		switch(kind) {
			case DEPOSIT_MODE:
				if (notice != null && notice.code == 1) {
					getPermissionActivity().onBankingNotice();
				}
				break;

			case WITHDRAW_MODE:
				default:
				if (notice != null && notice.code == 2) {
					getPermissionActivity().onBankingNotice();
				}
				break;
		}
	}
	// Turns null into an empty string, so fillBankInfo can compare with equals against the field
	// text without a null check.
	public final String trimOrEmpty(String value) {
		switch(kind) {
			case DEPOSIT_MODE:
				return value != null ? value.trim() : "";

			case WITHDRAW_MODE:
				default:
				return value != null ? value.trim() : "";
		}
	}
	// Writes bank name, account and owner into a field only when the trimmed source value differs
	// from its text. With requireToast true it shows one notice if any of the three changed and
	// leaves amount and detail alone; with false it silently resets the form. Example: if only the
	// account changes from empty to "123", there is one write and, with requireToast, one message.
	public final void fillBankInfo(boolean requireToast) {
		switch(kind) {
			case DEPOSIT_MODE: {
				final PushHandler pushHandler = PushHandler.getInstance();

				if(pushHandler != null) {
					boolean updated = false;
					String value;

					// Deposit mode reads the bank details from PushHandler's environment settings,
					// while withdraw mode reads fields on the session object.
					value = trimOrEmpty(pushHandler.getEnv(EnvSetting.ENV_BANK));
					if (!AppContext.textOf(bankNameInput).equals(value)) {
						bankNameInput.setText(value);
						updated = true;
					}

					value = trimOrEmpty(pushHandler.getEnv(EnvSetting.ENV_BANK_ACCOUNT));
					if (!AppContext.textOf(bankAccountInput).equals(value)) {
						bankAccountInput.setText(value);
						updated = true;
					}

					value = trimOrEmpty(pushHandler.getEnv(EnvSetting.ENV_BANK_OWNER));
					if (!AppContext.textOf(bankOwnerInput).equals(value)) {
						bankOwnerInput.setText(value);
						updated = true;
					}
					if (requireToast) {
						if (updated) {
							showMessage(getString(R.string.your_bank_info_is_changed));
						}
					} else {
						// Only the reset path refills the depositor name from
						// pushHandler.bankOwner and clears the amount and the detail.
						primaryInput.setText(pushHandler.bankOwner);
						amountInput.setText("");
						detailInput.setText("");
					}
				}
				break;
			}
			case WITHDRAW_MODE:
			default: {
				final BaseSession session = PushHandler.getInstance();

				if(session != null) {
					boolean updated = false;
					String value;

					value = trimOrEmpty(session.bankName);
					if (!AppContext.textOf(bankNameInput).equals(value)) {
						bankNameInput.setText(value);
						updated = true;
					}

					value = trimOrEmpty(session.bankAccount);
					if (!AppContext.textOf(bankAccountInput).equals(value)) {
						bankAccountInput.setText(value);
						updated = true;
					}

					value = trimOrEmpty(session.bankOwner);
					if (!AppContext.textOf(bankOwnerInput).equals(value)) {
						bankOwnerInput.setText(value);
						updated = true;
					}
					// The available amount is rewritten on every call, including calls with
					// requireToast true.
					primaryInput.setText(ValueFormatter.formatLong(session.availableAmount));

					if (requireToast) {
						if (updated) {
							showMessage(getString(R.string.your_bank_info_is_changed));
						}
					} else {
						// The withdraw form resets the amount to "0" rather than to empty text.
						// Both the unit buttons and the request check accept that value.
						amountInput.setText("0");
						detailInput.setText("");
					}
				}

				break;
			}
		}
	}

	@Override
	public final void onEvent(Class eventType, Object payload, Object extra) {
		// Both modes forward events in the same way. An AccountEvent becomes empty message 21, and
		// a MessageEvent carrying a NoticeMessage becomes message 22 with the notice as its obj;
		// anything else is dropped. uiHandler already exists here, because listeners are added
		// only in onResume, which runs after onCreate.
		Handler uiHandler = this.uiHandler;
		switch(kind) {
			case DEPOSIT_MODE:
				if(eventType == AccountEvent.class) {
					uiHandler.sendEmptyMessage(21);
				}
				else if(eventType == MessageEvent.class && payload instanceof NoticeMessage) {
					uiHandler.obtainMessage(22, payload).sendToTarget();
				}
				break;

			case WITHDRAW_MODE:
				default:
				if(eventType == AccountEvent.class) {
					uiHandler.sendEmptyMessage(21);
				}
				else if(eventType == MessageEvent.class && payload instanceof NoticeMessage) {
					uiHandler.obtainMessage(22, payload).sendToTarget();
				}
				break;
		}
	}

	@Override
	public final void onResult(BaseDialogFragment fragment, boolean accepted) {
		// sent stays true unless building or sending the packet throws, and onBankingRequested
		// runs only while it is still true.
		boolean sent = true;
		switch(kind) {
			case DEPOSIT_MODE:
				// Acts only when a MessageDialog was accepted; a declined dialog or another dialog
				// type sends nothing. The amount is parsed again from the field rather than
				// carried over from onClick.
				if(accepted && fragment instanceof MessageDialog) {
					final String name = primaryInput.getText().toString(), detail = detailInput.getText().toString();
					final String bank = bankNameInput.getText().toString(), bankAccount = bankAccountInput.getText().toString(), bankOwner = bankOwnerInput.getText().toString();
					final long amount = Long.parseLong(AppContext.digitsOnly(amountInput.getText().toString()));

					PushHandler.getInstance().sendMessage(getString(R.string.action_request_deposit, amount));
					final PushHandler pushHandler = PushHandler.getInstance();
					try {
						final PacketBuilder packet = new PacketBuilder();
						packet.buildDepositRequest(amount, name, detail, bank, bankAccount, bankOwner);
						pushHandler.sendPacket(packet);
						// bankingRequested is set only after sendPacket returns without throwing.
						pushHandler.bankingRequested = true;
					} catch (Exception e) {
						ErrorLogger.log(pushHandler, e);
						sent = false;
					}

					if(sent) {
						getPermissionActivity().onBankingRequested();
					}
				}
				break;

			case WITHDRAW_MODE:
				default:
				if(accepted && fragment instanceof MessageDialog) {
					final String detail = detailInput.getText().toString();
					final String bank = bankNameInput.getText().toString(), bankAccount = bankAccountInput.getText().toString(), bankOwner = bankOwnerInput.getText().toString();
					// A withdraw request carries no name: only the amount, the detail and the
					// three bank values go into the packet.
					final long amount = Long.parseLong(AppContext.digitsOnly(amountInput.getText().toString()));

					PushHandler.getInstance().sendMessage(getString(R.string.action_request_withdraw, amount));
					final PushHandler pushHandler = PushHandler.getInstance();
					try {
						final PacketBuilder packet = new PacketBuilder();
						packet.buildWithdrawRequest(amount, detail, bank, bankAccount, bankOwner);
						pushHandler.sendPacket(packet);
						pushHandler.bankingRequested = true;
					} catch (Exception e) {
						ErrorLogger.log(pushHandler, e);
						sent = false;
					}

					if(sent) {
						getPermissionActivity().onBankingRequested();
					}
				}
				break;
		}
	}

	@Override
	public final void onClick(View view) {
		switch(kind) {
			case DEPOSIT_MODE: {
				// The keyboard is hidden on every click, before the button is identified.
				AppContext.hideKeyboard(view);
				final int id = view.getId();

				if (id == R.id.btn_init_all) {
					fillBankInfo(false);
				} else if (id == R.id.btn_request_deposit) {
					final FragmentManager manager = getParentFragmentManager();
					// errorId starts at the amount error. Only a valid amount can replace it or
					// reach the dialog, and the dialog branch returns early so no error is shown.
					int errorId = ERROR_CHECK_AMOUNT;
					long amount = 0L;

					try {
						// A parse failure is logged and leaves amount at 0, which then fails the
						// check below.
						amount = Long.parseLong(AppContext.digitsOnly(amountInput.getText().toString()));
					} catch (Exception e) {
						ErrorLogger.log(this, e);
					}
					// Amounts that are missing, zero or cannot be parsed all leave errorId asking to
					// check the amount.
					if (amount <= 0L) {
						// errorId already asks to check the amount
					} else if (primaryInput.getText().toString().length() == 0) {
						errorId = ERROR_PLEASE_INPUT_DEPOSIT_NAME;
					} else {
						MessageDialog dialog;
						// The dialog text uses the raw field text plus the "원" suffix, not the
						// parsed number. If create returns null, no dialog appears and the method
						// still returns without an error message.
						if ((dialog = MessageDialog.create(amountInput.getText().toString()  + "원" + '\n' + getString(R.string.are_you_deposit), null, -1)) != null) {
							dialog.listener = this;
							dialog.show(manager, "CustomDialogFragment");
						}
						return;
					}
					showMessage(getString(errorId));
				} else {
					// Unit buttons add 10,000, 100,000, 500,000 or 1,000,000 to the digits already
					// entered. Example: with the field reading "25000", btn_unit_10 makes it
					// 125000. Any other id leaves through break with nothing changed.
					long addValue = 0;

					if (id == R.id.btn_unit_1) {
						addValue = 10000;
					} else if (id == R.id.btn_unit_10) {
						addValue = 100000;
					} else if (id == R.id.btn_unit_50) {
						addValue = 500000;
					} else if (id == R.id.btn_unit_100) {
						addValue = 1000000;
					} else {
						break;
					}
					try {
						final String value = AppContext.digitsOnly(amountInput.getText().toString());

						// Empty digits are skipped, so the field becomes just the unit value. A
						// parse failure is logged and likewise leaves only the unit value.
						if (value.length() > 0) {
							addValue = addValue + Long.parseLong(value);
						}
					} catch (Exception e) {
						ErrorLogger.log(this, e);
					}
					amountInput.setText(String.valueOf(addValue));
				}
				break;
			}

			case WITHDRAW_MODE:
				default: {
				AppContext.hideKeyboard(view);
				final int id = view.getId();

				if(id == R.id.btn_init_all) {
					fillBankInfo(false);
				}
				else if(id == R.id.btn_all_amount) {
					try {
						// Copies the session's availableAmount as plain digits. An exception is
						// logged and leaves the field unchanged.
						amountInput.setText(String.valueOf(PushHandler.getInstance().availableAmount));
					} catch (Exception e) {
						ErrorLogger.log(this, e);
					}
				}
				else if(id == R.id.btn_request_withdraw) {
					final FragmentManager manager = getParentFragmentManager();
					int errorId = ERROR_CHECK_AMOUNT;
					long amount = 0L;

					try {
						amount = Long.parseLong(AppContext.digitsOnly(amountInput.getText().toString()));
					} catch (Exception e) {
						ErrorLogger.log(this, e);
					}
					if (amount <= 0L) {
						// errorId already asks to check the amount
					} else if(("daolmini".equals(Config.siteName) || "daolmini".equals(Config.brandName)) && amount < 10000L) {
						errorId = ERROR_CANNOT_BANKING_UNDER_10000;
					} else {
						MessageDialog dialog;
						if((dialog = MessageDialog.create(amountInput.getText().toString()  + "원" + '\n' + getString(R.string.are_you_withdraw), null, -1)) != null) {
							dialog.listener = this;
							dialog.show(manager, "CustomDialogFragment");
						}
						return;
					}
					showMessage(getString(errorId));
				}
				else {
					long addValue = 0;

					 if (id == R.id.btn_unit_1) {
						addValue = 10000;
					} else if (id == R.id.btn_unit_10) {
						addValue = 100000;
					} else if (id == R.id.btn_unit_50) {
						addValue = 500000;
					} else if (id == R.id.btn_unit_100) {
						addValue = 1000000;
					} else {
						break;
					}
					try {
						// Unlike deposit, empty digits are not checked first. If the digits are
						// empty or cannot be parsed, Long.parseLong throws, the exception is
						// logged, and the field ends up holding only the unit value.
						addValue = addValue + Long.parseLong(AppContext.digitsOnly(amountInput.getText().toString()));
					} catch (Exception e) {
						ErrorLogger.log(this, e);
					}
					amountInput.setText(String.valueOf(addValue));
				}
				break;
			}
		}
	}
}
