/*
 * Shows the item header and a list of payment methods, lets the user pick one, and after an
 * account step hands off to a payment activity chosen by the method id. onCreate copies the
 * caller's extras into the shared purchaseItemInfo, builds the views and starts
 * GetPaymentMethodSearchTask. Pressing OK starts AccountActivity (request 1) or shows a
 * developer-mode dialog. A successful account result stores the selected method in purchaseItemInfo and
 * launches the matching payment activity (request 2), and that activity's OK result is passed back
 * to the caller. Header images load asynchronously through ImageLoader, matched to their views by
 * a per-request id.
 */
package com.sec.android.iap.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.iap.R;
import com.sec.android.iap.adapter.PaymentMethodAdapter;
import com.sec.android.iap.activity.creditcard.PaymentForKoreaActivity;
import com.sec.android.iap.activity.mobilemicro.PaymentActivity;
import com.sec.android.iap.dialog.BaseDialog;
import com.sec.android.iap.network.response.vo.PaymentMethodVO;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;
import com.sec.android.iap.util.ImageLoadListener;
import com.sec.android.iap.util.ImageLoader;
import com.sec.android.iap.view.PageHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.RejectedExecutionException;

public class PaymentMethodListActivity extends BaseActivity implements View.OnClickListener, ImageLoadListener {
	static final String TAG = PaymentMethodListActivity.class.getSimpleName();

	private PageHeader pageHeader = null;

	ListView paymentMethodList = null;
	LinearLayout progressBarLayout = null;
	TextView itemNameView = null;
	TextView itemPriceView = null;
	private TextView noDataView = null;
	ImageView itemImage = null;
	Button okButton = null;
	private Button cancelButton = null;

	/**
	 * Must be non-null whenever request 1 returns OK, because onActivityResult reads it directly;
	 * onClick starts that flow only when it is set.
	 */
	PaymentMethodVO selectedPaymentMethod = null;
	PaymentMethodAdapter paymentMethodAdapter = null;
	/**
	 * The same list instance is handed to the adapter in initViews, so it is the adapter's backing
	 * data.
	 */
	ArrayList paymentMethods = new ArrayList();

	private ImageLoader imageLoader = null;
	/**
	 * Maps a load id to the ImageView waiting for that bitmap; entries are added by loadImage on a
	 * cache miss and removed in onImageLoaded.
	 */
	private final HashMap pendingImageViews = new HashMap();

	/**
	 * Kept so that at most one search runs: safeGetPaymentMethods cancels the old one before
	 * replacing it, and onDestroy cancels any unfinished one.
	 */
	private GetPaymentMethodSearchTask searchTask = null;

	/**
	 * Tags the view with a fresh id before requesting, so a late callback for an older request can
	 * be told apart. A cached bitmap is shown at once; otherwise the default icon is shown and the
	 * view is parked in pendingImageViews until onImageLoaded.
	 */
	void loadImage(ImageView imageView, Uri uri) {
		try {
			long nonce = this.imageLoader.nextId();
			imageView.setTag(Long.valueOf(nonce));
			Bitmap cachedBitmap = this.imageLoader.loadImage(nonce, uri, this);
			if (cachedBitmap != null) {
				imageView.setImageBitmap(cachedBitmap);
			} else {
				imageView.setImageResource(R.drawable.isa_samsungapps_icon_default);
				this.pendingImageViews.put(Long.valueOf(nonce), imageView);
			}
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "AppListAdapter getView\n" + e.toString());
		} catch (IOException e) {
			Log.w(TAG, "AppListAdapter getView\n" + e.toString());
		}
	}

	/**
	 * Only method id "10" is checked. On a Korean network (mcc 450) it is always allowed. Elsewhere it needs a
	 * non-empty card number and an expiry that IapUtils.isNotFutureMonth does not flag. Every
	 * other id enables OK unconditionally.
	 */
	void updateOkButton(PaymentMethodVO paymentMethod) {
		if ("10".equals(paymentMethod.getPaymentMethodId())) {
			if (IapUtils.isKoreanMcc())
				okButton.setEnabled(true);
			else {
				String cardNumber = paymentMethod.getCardNumber();
				String expireYear = paymentMethod.getExpireYear();
				String expireMonth = paymentMethod.getExpireMonth();
				if (TextUtils.isEmpty(cardNumber) || IapUtils.isNotFutureMonth(expireYear, expireMonth))
					okButton.setEnabled(false);
				else
					okButton.setEnabled(true);
			}
		} else {
			okButton.setEnabled(true);
		}
	}

	@SuppressWarnings("unchecked")
	private void safeGetPaymentMethods(boolean clearList) {
		try {
			if ((this.searchTask != null) && (this.searchTask.getStatus() != AsyncTask.Status.FINISHED)) {
				this.searchTask.cancel(true);
			}
			this.searchTask = new GetPaymentMethodSearchTask(this, this, clearList);
			this.searchTask.execute(new String[0]);
		} catch (RejectedExecutionException e) {
			IapLogger.error(TAG, "safeGetAppsPaymentMethodSearchTask()\n" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			IapLogger.error(TAG, "safeGetAppsPaymentMethodSearchTask()\n" + e.toString());
		}
	}

	/**
	 * Must run after setContentView, because it looks up views in that layout. The header is added
	 * before setAdapter, and only when none exists yet, so repeated calls do not stack headers. OK
	 * starts disabled until a method is selected.
	 */
	private void initViews() {
		this.pageHeader = ((PageHeader) super.findViewById(R.id.PageHeader));
		this.pageHeader.setTitle(R.string.IDS_SAPPS_SK3_PURCHASE);

		LayoutInflater inflater = (LayoutInflater) super.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.item_info_header, null);

		this.itemImage = ((ImageView) headerView.findViewById(R.id.itemImage));
		this.itemNameView = ((TextView) headerView.findViewById(R.id.itemName));
		this.itemPriceView = ((TextView) headerView.findViewById(R.id.itemPriceString));

		this.paymentMethodList = ((ListView)super.findViewById(R.id.paymentMethodList));
		this.paymentMethodList.setHeaderDividersEnabled(false);
		if (this.paymentMethodList.getHeaderViewsCount() == 0) {
			this.paymentMethodList.addHeaderView(headerView, null, false);
		}

		this.noDataView = ((TextView)super.findViewById(R.id.noDataText));
		// While the adapter has no rows, the list shows noDataView instead.
		this.paymentMethodList.setEmptyView(this.noDataView);

		this.paymentMethodList.setOnItemClickListener(new PaymentMethodClickListener(this));

		this.paymentMethodAdapter = new PaymentMethodAdapter(this, R.layout.payment_method_list_row, this.paymentMethods);
		this.paymentMethodList.setAdapter(this.paymentMethodAdapter);

		this.okButton = ((Button)super.findViewById(R.id.softkey_ok_button_id));
		this.cancelButton = ((Button)super.findViewById(R.id.softkey_cancel_button_id));

		this.okButton.setText(R.string.IDS_SAPPS_BUTTON_PAY);
		this.okButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		this.okButton.setEnabled(false);

		this.progressBarLayout = ((LinearLayout)super.findViewById(R.id.PageLoadingProgressBar));

		super.findViewById(R.id.commonHeader).setOnClickListener(this);

		// The loader is obtained with the application context, so it does not hold on to this
		// activity.
		this.imageLoader = ImageLoader.getInstance(getApplicationContext());
	}

	/**
	 * Request code 1; a RESULT_OK answer continues in case 1 of onActivityResult.
	 */
	final void startAccountActivity() {
		Intent intent = new Intent(this, AccountActivity.class);
		startActivityForResult(intent, 1);
	}

	private void showDeveloperModeDialog() {
		BaseDialog dialog = new BaseDialog(this, 1);
		dialog.show();
		dialog.setTitle(getString(R.string.IDS_SAPPS_BODY_INFORMATION));
		dialog.setMessage(getString(R.string.IDS_SAPPS_POP_DEVELOPER_MODE_HAS_BEEN_ENABLED));
		dialog.setOkButtonListener(new OkClickListener(this,dialog));
		dialog.setCancelButtonListener(new CancelClickListener(this, dialog));
		dialog.setOnKeyListener(new BackKeyListener(this));
	}

	@Override
	public void onImageLoaded(long nonce, Uri uri, Bitmap aBitmap) {
		ImageView imageView = (ImageView)this.pendingImageViews.get(Long.valueOf(nonce));
		if (imageView != null) {
			if (((Long)imageView.getTag()).longValue() == nonce) {
				AlphaAnimation anim = new AlphaAnimation(0.1F, 1.0F);
				anim.setDuration(500L);
				imageView.setAnimation(anim);
				imageView.setImageBitmap(aBitmap);
				imageView.startAnimation(anim);
			}
			this.pendingImageViews.remove(Long.valueOf(nonce));
		}
	}

	@Override
	protected void onErrorDismissed(String message, int errorCode) {
		finish();
	}

	/**
	 * Request 1 is the account step, request 2 is the payment step, and request 3 with RESULT_OK
	 * reloads the methods from the server.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 1:
			if (Activity.RESULT_OK == resultCode) {
				Intent startActivityIntent = null;
				String paymentMethodId = selectedPaymentMethod.getPaymentMethodId();
				// Ids "22", "21", "10" and "30" each map to a payment activity. An unknown id
				// leaves the intent null: purchaseItemInfo is still updated but nothing is started, so
				// the list stays open.
				if ("22".equals(paymentMethodId))
					startActivityIntent = new Intent(getApplicationContext(), PaymentActivity.class);
				else if ("21".equals(paymentMethodId))
					startActivityIntent = new Intent(getApplicationContext(), com.sec.android.iap.activity.psms.PaymentActivity.class);
				else if ("10".equals(paymentMethodId)) {
					if (IapUtils.isKoreanMcc())
						startActivityIntent = new Intent(getApplicationContext(), PaymentForKoreaActivity.class);
					else
						startActivityIntent = new Intent(getApplicationContext(), com.sec.android.iap.activity.creditcard.PaymentActivity.class);
				} else if ("30".equals(paymentMethodId))
					startActivityIntent = new Intent(getApplicationContext(), com.sec.android.iap.activity.prepaidcard.PaymentActivity.class);

				// Copies the chosen method into the shared purchaseItemInfo before the payment activity
				// is launched.
				this.application.purchaseItemInfo.setItemName(this.selectedPaymentMethod.getName());
				this.application.purchaseItemInfo.setPaymentTypeId(this.selectedPaymentMethod.getPaymentMethodId());
				this.application.purchaseItemInfo.setItemPrice(this.selectedPaymentMethod.getItemPrice());
				this.application.purchaseItemInfo.setItemPriceString(this.selectedPaymentMethod.getPrice());
				this.application.purchaseItemInfo.setCurrencyUnit(this.selectedPaymentMethod.getCurrencyUnit());

				if (startActivityIntent != null)
					startActivityForResult(startActivityIntent, 2);
			}
			break;
		case 2:
			// The payment activity's data intent is forwarded unchanged when present. Without it,
			// the activity finishes with whatever result was set before, which is RESULT_CANCELED
			// if none was set.
			if (Activity.RESULT_OK == resultCode) {
				if (intent != null) {
					setResult(RESULT_OK, intent);
				}
				finish();
			}
			break;
		case 3:
			if (Activity.RESULT_OK == resultCode)
				safeGetPaymentMethods(true);
			break;
		default:
			break;
		}
	}

	/**
	 * OK does nothing until a method is selected. It starts the account step when the operation
	 * mode is 0 and shows the developer-mode dialog for any other mode. Cancel and the header both
	 * report code 1.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.softkey_ok_button_id:
			if (this.selectedPaymentMethod != null)
				if (this.application.purchaseItemInfo.getDeveloperFlag() == 0)
					startAccountActivity();
				else
					showDeveloperModeDialog();
			break;
		case R.id.softkey_cancel_button_id:
			finishWithResult(this, 1, null);
			break;
		case R.id.commonHeader:
			finishWithResult(this, 1, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Missing extras finish the activity with code 3, and hasError stops view setup and the search
	 * on a finishing activity. An absent TRANSACTION_ID reads as 0 through Bundle.getInt.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean hasError = false;
		Intent intent = getIntent();
		if ((intent != null) && (intent.getExtras() != null)) {
			Bundle bundle = intent.getExtras();
			this.application.purchaseItemInfo.setThirdPartyName(bundle.getString("THIRD_PARTY_NAME"));
			this.application.purchaseItemInfo.setTransactionId(bundle.getInt("TRANSACTION_ID"));
			this.application.purchaseItemInfo.setItemGroupId(bundle.getString("ITEM_GROUP_ID"));
			this.application.purchaseItemInfo.setItemId(bundle.getString("ITEM_ID"));
			IapLogger.debugIfEnabled(TAG, this.application.purchaseItemInfo.toDebugString());
		} else {
			finishWithResult(this, 3, null);
			IapLogger.debug(TAG, "intent or intent.getExtras() is null");
			hasError = true;
		}

		if (!hasError) {
			super.setContentView(R.layout.payment_method_list);
			initViews();

			safeGetPaymentMethods(true);
		}
	}

	/**
	 * Cancels the search so it does not deliver results into a destroyed activity.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if ((this.searchTask != null) && (this.searchTask.getStatus() != AsyncTask.Status.FINISHED))
			this.searchTask.cancel(true);
	}

	/**
	 * Back finishes with code 1; every other key goes on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishWithResult(this, 1, null);
		default:
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
