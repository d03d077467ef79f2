/*
 * Collects and checks credit card details, then registers the card. onCreate reads an optional
 * registeredCardNumber, builds the form in initViews and starts a SearchCardTask. One
 * CardInputWatcher is attached to the number, month, year and security code fields.
 * updateSaveButton enables Register only when a number is present and both isInputValid and
 * isExpiryValid pass. On Register, onClick copies every field into formData and starts a
 * RegisterCardTask, while cancel, the header and back ask for confirmation first. isStateRequired,
 * based on DeviceInfo.mcc, switches between an address layout and a security code layout.
 */
package com.sec.android.iap.activity.creditcard;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sec.android.iap.R;
import com.sec.android.iap.activity.BaseActivity;
import com.sec.android.iap.adapter.SpinnerItemAdapter;
import com.sec.android.iap.dialog.BaseDialog;
import com.sec.android.iap.support.DeviceInfo;
import com.sec.android.iap.util.IapLogger;
import com.sec.android.iap.util.IapUtils;
import com.sec.android.iap.view.PageHeader;

import java.util.concurrent.RejectedExecutionException;

/**
 * Screen for modifying the credit card registration.
 */
public class ModifyActivity extends BaseActivity implements View.OnClickListener {
	/** Simple class name of the activity */
	static final String TAG = ModifyActivity.class.getSimpleName();
	
	/** Title of the page */
	private PageHeader pageHeader = null;
	
    private LinearLayout nameOnCardLayout = null;
    private LinearLayout addressLayout = null;
    private LinearLayout securityCodeLayout = null;
    private TextView emailTextView = null;
    private TextView helpTextView = null;
    private TextView invalidCardMessage = null;
    private TextView invalidExpiryYearMessage = null;
    private TextView invalidExpiryMonthMessage = null;    
    /**
     * Package-visible, like the card images below, so classes in this package that hold the
     * activity can reach it.
     */
    EditText cardNumberEditText = null;
    private EditText securityCodeEditText = null;
    private EditText firstNameEditText = null;
    private EditText lastNameEditText = null;
    private EditText addressEditText = null;
    private EditText cityEditText = null;
    private EditText postCodeEditText = null;
    private EditText yearEditText = null;
    private EditText monthEditText = null;
    private Button okButton = null;
    private Button cancelButton = null;
    ImageView visaImage = null;
    ImageView masterImage = null;
    ImageView amaxImage = null;
    ImageView discoverImage = null;    
    private Spinner stateSpinner = null;
    private TextView securityCodeTextView = null;
	
    /**
     * This comes from the launch intent. When it is non-empty, the page is titled for changing a
     * card instead of registering one.
     */
    private String registeredCardNumber = null;
    
    /** All the input data for card registration */
    CardFormData formData = new CardFormData();
    
    /** To search for credit card */
    private SearchCardTask searchCardTask = null;
    
    /** To register credit card */
    private RegisterCardTask registerCardTask = null;
    
    /**
     * Converts the specified ImageView to grayscale. 
     * @param imageView the ImageView
     */
    private void setGrayscale(ImageView imageView) {
    	// A saturation of 0 removes all colour, so the image stays gray until clearGrayscale
    	// removes the filter.
    	ColorMatrix cm = new ColorMatrix();
    	cm.setSaturation(0);
    	ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
    	imageView.setColorFilter(filter);
    }
    
    /**
     * Clears the specified grayscale ImageView.
     * @param imageView the ImageView
     */
	private void clearGrayscale(ImageView imageView) {
    	imageView.clearColorFilter();
    }
    
    /**
     * Updates the card type description based on the input card number.
     * @param number the card number
     */
    final void updateCardType(String number) {
    	// Three characters unless the amaxImage branch matches, which raises the limit to four.
    	int securityCodeLength = 3;
    	
    	// convert all card type images to grayscale
    	setGrayscale(visaImage);
    	setGrayscale(masterImage);
    	setGrayscale(amaxImage);
    	setGrayscale(discoverImage);
    	
    	// With an empty number, the images stay gray, and cardType, the error message and the
    	// security code limit all keep their previous values.
    	if (!TextUtils.isEmpty(number)) {
    		invalidCardMessage.setVisibility(View.GONE);
    	
            // The first matching visible image wins, tested in the order 4, 5, 3, 6 on the first
            // digit, so a hidden image's type is never chosen. For example, "5123" with
            // masterImage visible sets "002" and colours that image.
            if (visaImage.getVisibility() == View.VISIBLE && IapUtils.startsWithFour(number)) {
                formData.cardType = "001";
                clearGrayscale(visaImage);
            } else if (masterImage.getVisibility() == View.VISIBLE && IapUtils.startsWithFive(number)) {
                formData.cardType = "002";
                clearGrayscale(masterImage);
            } else if (amaxImage.getVisibility() == View.VISIBLE && IapUtils.startsWithThree(number)) {
                formData.cardType = "003";
                clearGrayscale(amaxImage);
                securityCodeLength = 4;
            } else if (discoverImage.getVisibility() == View.VISIBLE && IapUtils.startsWithSix(number)) {
                formData.cardType = "004";
                clearGrayscale(discoverImage);
            } else {
                // An unrecognised first digit clears cardType, shows invalidCardMessage and
                // empties the number field.
                formData.cardType = "";
                invalidCardMessage.setVisibility(View.VISIBLE);
                cardNumberEditText.setText("");
            }
	        
	        // The filter caps the length of the security code field. It is reset on every
	        // non-empty number, so a change of card type changes the cap.
	        securityCodeEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(securityCodeLength) });
    	}	        
    }
    
    /**
     * Initializes the view elements in the activity.
     */
    private void initViews() {
		pageHeader = (PageHeader) findViewById(R.id.PageHeader);
		// registeredCardNumber must already be read from the intent, as onCreate does, because the
		// title depends on it.
		int titleResId = (isEditingRegisteredCard()) ? R.string.IDS_SAPPS_BODY_CHANGE_CREDIT_CARD : R.string.IDS_SAPPS_HEADER_REGISTER_CREDIT_CARD;
		pageHeader.setTitle(titleResId);
		pageHeader.setOnClickListenerForBtnNavigateUp(this);    	

    	emailTextView = (TextView) findViewById(R.id.emailId);    	
    	emailTextView.setText(application.emailId);
    	
    	visaImage = (ImageView) findViewById(R.id.visaImage);
    	masterImage = (ImageView) findViewById(R.id.masterImage);
    	amaxImage = (ImageView) findViewById(R.id.amaxImage);
    	discoverImage = (ImageView) findViewById(R.id.discoverImage);
    	
    	securityCodeEditText = (EditText) findViewById(R.id.securityCodeEditText);
    	
    	cardNumberEditText = (EditText) findViewById(R.id.cardNumberEditText);
    	// One watcher instance is shared by the card number, month, year and security code fields.
    	CardInputWatcher watcher = new CardInputWatcher(this);
    	cardNumberEditText.addTextChangedListener(watcher);
    	
    	invalidCardMessage = (TextView) findViewById(R.id.invalidCardMessage);
    	
    	monthEditText = (EditText) findViewById(R.id.monthEditText);
        monthEditText.addTextChangedListener(watcher);
    	
    	yearEditText = (EditText) findViewById(R.id.yearEditText);
    	yearEditText.addTextChangedListener(watcher);
    	
    	invalidExpiryYearMessage = (TextView) findViewById(R.id.invalidExpiryYearMessage);
    	invalidExpiryMonthMessage = (TextView) findViewById(R.id.invalidExpiryMonthMessage);    	    	
    	
    	securityCodeEditText.addTextChangedListener(watcher);
    	
    	helpTextView = (TextView) findViewById(R.id.help);
    	helpTextView.setOnClickListener(this);
    	helpTextView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

    	nameOnCardLayout = (LinearLayout) findViewById(R.id.nameOnCardLayout);
    	addressLayout = (LinearLayout) findViewById(R.id.addressLayout);    	
    	securityCodeLayout = (LinearLayout) findViewById(R.id.securityCodeLayout);
    	securityCodeTextView = (TextView) findViewById(R.id.securityCodeTextView);

    	firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
    	lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);
    	addressEditText = (EditText) findViewById(R.id.addressEditText);
    	cityEditText = (EditText) findViewById(R.id.cityEditText);
    	postCodeEditText = (EditText) findViewById(R.id.postCodeEditText);
    	
    	stateSpinner = (Spinner) findViewById(R.id.stateSpinner);
    	SpinnerItemAdapter adapter =
    			new SpinnerItemAdapter(this,
    					R.layout.spinner_row,
    					getResources().getStringArray(R.array.state_name_list));
    	stateSpinner.setAdapter(adapter);
    	
    	okButton = (Button) findViewById(R.id.softkey_ok_button_id);
    	cancelButton = (Button) findViewById(R.id.softkey_cancel_button_id);
    	
    	okButton.setText(R.string.IDS_SAPPS_SK3_REGISTER);
    	okButton.setEnabled(false);
    	okButton.setOnClickListener(this);
    	cancelButton.setOnClickListener(this);
    	
    	// When state is required, name and address are shown and the security code is hidden.
    	// isInputValid skips the security code check to match.
    	if (isStateRequired()) {
	    	nameOnCardLayout.setVisibility(View.VISIBLE);
	    	addressLayout.setVisibility(View.VISIBLE);
	    	securityCodeLayout.setVisibility(View.GONE);
	    	securityCodeTextView.setVisibility(View.GONE);
    	}
    	
    	// This runs last because it writes to every EditText and image found above, and its
    	// setText calls also reach the watchers just attached.
    	clearFields();
    }
    
    /**
     * Checks for the validity of the user entered security code.
     * 
     * @return <code>true</code> if the user entered security code is valid; <code>false</code> otherwise 
     */
    private boolean isInputValid() {
    	String code = securityCodeEditText.getText().toString();
    	String type = formData.cardType;
    	
    	// When isStateRequired is true, this returns true without looking at the code or the card
    	// type.
    	boolean stateRequired = isStateRequired();
		boolean isValid = true;   	
    	if(!stateRequired){ // security code is only checked when no state is required
    	 if (!TextUtils.isEmpty(type)) {
    		 // Type "003" accepts 3 or 4 characters, so lengths 2 and 5 fail. Every other resolved
    		 // type needs exactly 3.
    		 if ("003".equals(type)) {
    	          // Amex cards
    			 if (code.length() <= 2 || code.length() >= 5) {
    				 isValid = false;
    	        }
    	     } else {
    	          // VISA, MASTER, DISCOVER
    	          if (code.length() != 3) {
    	        	  isValid = false;
    	          }
    	         }			
    	      } else {
    	      // card type not resolved
    	    	isValid = false;
    	      }
    	  }
    	return isValid;
    
    }
    
    /**
     * Asks the user to confirm for cancellation of the registration.
     */
	private void confirmCancel() {
    	// OK gets a DismissFinishListener and cancel a DismissListener, both given this activity
    	// and the dialog.
    	BaseDialog confirmDialog = new BaseDialog(this, 1);
    	confirmDialog.show();
    	confirmDialog.setTitle(getString(R.string.IDS_SAPPS_HEADER_ATTENTION_ABB));
    	confirmDialog.setMessage(getString(R.string.IDS_SAPPS_BODY_INFORMATION_ENTERED_WILL_NOT_BE_SAVED));
    	confirmDialog.setOkButtonListener(new DismissFinishListener(this, confirmDialog));
    	confirmDialog.setCancelButtonListener(new DismissListener(this, confirmDialog));
    }
    
    /**
     * Clears all the entered fields.
     */
	private void clearFields() {
		cardNumberEditText.setText("");
    	securityCodeEditText.setText("");
    	firstNameEditText.setText("");
    	lastNameEditText.setText("");
    	addressEditText.setText("");
    	cityEditText.setText("");
    	postCodeEditText.setText("");
    	
    	// All four card images go back to grayscale, matching the now empty card number.
    	setGrayscale(visaImage);
    	setGrayscale(masterImage);
    	setGrayscale(amaxImage);
    	setGrayscale(discoverImage);
	}
    
    /**
     * Starts the thread for registering the card.
     */
    private void startRegisterCardTask() {
    	try {
    		// An unfinished task is cancelled first, so at most one RegisterCardTask started here
    		// is running. A rejected execute is only logged, and the press does nothing more.
    		if (registerCardTask != null &&
    				registerCardTask.getStatus() != AsyncTask.Status.FINISHED) {
    			registerCardTask.cancel(true);
    		}

    		registerCardTask = new RegisterCardTask(this, this);
    		registerCardTask.execute();
    	} catch (RejectedExecutionException e) {
    		IapLogger.error(TAG, "safeRegCreditCardTask()\n" + e.toString());
    	} catch (Exception e) {
    		e.printStackTrace();
    		IapLogger.error(TAG, "safeRegCreditCardTask()\n" + e.toString());
    	}
    }
    
    /**
     * Starts the thread for searching the card.
     */
    private void startSearchCardTask() {
    	try {
    		// This uses the same single-instance pattern as startRegisterCardTask, here for the
    		// card search.
    		if (searchCardTask != null &&
    				searchCardTask.getStatus() != AsyncTask.Status.FINISHED) {
    			searchCardTask.cancel(true);
    		}
    		
    		searchCardTask = new SearchCardTask(this, this);
    		searchCardTask.execute();
    		
    	} catch (RejectedExecutionException e) {
    		IapLogger.error(TAG, "safeSearchCardTask()\n" + e.toString());
    	} catch (Exception e) {
    		e.printStackTrace();
    		IapLogger.error(TAG, "safeSearchCardTask()\n" + e.toString());
    	}
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.sec.android.iap.activity.BaseActivity#onErrorDismissed(java.lang.String, int)
     */
    @Override
    protected void onErrorDismissed(String message, int statusCode) {
    	
    	// 9112, 9113 and 9999 are ignored, and 100001 closes the screen only when the message is
    	// "2230". Every other status goes to BaseActivity's handling.
    	switch (statusCode) {
    	case 9112: // Falls over
    	case 9113: // Falls over
    	case 9999:
    		// Do nothing here
    		break;
	    case 100001:
	    	if ("2230".equals(message)) {
	    		finish();
	    	}
	    	break;
	    default:
	    	super.onErrorDismissed(message, statusCode);
	    	break;
    	}
    }
    
    /**
     * Indicates whether the state info is required or not.
     * @return <code>true</code> if the info is required; <code>false</code> otherwise.
     */
    final boolean isStateRequired() {
    	// True only when DeviceInfo.mcc equals one of the five listed strings; a null mcc gives
    	// false.
    	return "310".equals(DeviceInfo.mcc) || "544".equals(DeviceInfo.mcc) || "311".equals(DeviceInfo.mcc) || "313".equals(DeviceInfo.mcc) || "316".equals(DeviceInfo.mcc);
    }
    
    
    /**
     * Indicates whether the user is editing a registered card or not.
     * @return <code>true</code> if the user is editing a registered card; <code>false</code> otherwise.
     */
    final boolean isEditingRegisteredCard() {
    	return !TextUtils.isEmpty(registeredCardNumber);
    }
    
    /**
     * Updates the save (OK) button according to the availability of the user input.
     */
    public void updateSaveButton() {
    	// The && order matters. isExpiryValid runs last and also updates the expiry error
    	// messages, so those messages are not refreshed when an earlier check fails.
    	okButton.setEnabled(cardNumberEditText.length() > 0 && isInputValid() && isExpiryValid());
    }
    
    /**
     * Checks for the validity of the expiration date entered by the user.
     * @return <code>true</code> if the expiration date is valid; <code>false</code> otherwise.
     */
    public boolean isExpiryValid() {
    	String year = yearEditText.getText().toString();
    	// The current year is cut to its last two digits so it can be compared with the two-digit
    	// year the user types.
    	String currentYear = IapUtils.formatCurrentDate("yyyy");
    	if (currentYear.length() > 3) {
    		currentYear = currentYear.substring(2);
    	}
    	
    	// check for valid year info
    	if (!TextUtils.isEmpty(year)) {
    		int nCurrentYear = Integer.parseInt(currentYear);
    		int nInputYear = Integer.parseInt(year);
    		// Only the year is compared here. A past month in the current year is caught by the
    		// combined check below.
    		if (nInputYear < nCurrentYear) { // year is less than current year!
    			invalidExpiryYearMessage.setText(getString(R.string.IDS_SAPPS_POP_INVALID_YEAR_FOR_EXPIRY_DATE));
    			invalidExpiryYearMessage.setVisibility(View.VISIBLE);    			
    		} else {
    			invalidExpiryYearMessage.setVisibility(View.GONE);
    		}
    	} else {
    		invalidExpiryYearMessage.setVisibility(View.GONE);
    	}
    	
    	// check for valid month info
    	String month = monthEditText.getText().toString();
    	if (!TextUtils.isEmpty(month)) {
    		int nMonth = Integer.parseInt(month);
    		
    		if (nMonth < 1 || nMonth > 12) {
    			invalidExpiryMonthMessage.setText(getString(R.string.IDS_SAPPS_POP_INVALID_MONTH_FOR_EXPIRY_DATE));
    			invalidExpiryMonthMessage.setVisibility(View.VISIBLE);
    		} else {
    			invalidExpiryMonthMessage.setVisibility(View.GONE);
    		}
    		

    		// check in case the entry is single digit!
    		if (nMonth > 0 && nMonth < 10) {
    			// This runs after the range check and overrides it, so "5" shows the month error
    			// while "05" hides it.
    			String editMonth = monthEditText.getText().toString();
    			if (editMonth.length() < 2) {
    				invalidExpiryMonthMessage.setText(getString(R.string.IDS_SAPPS_POP_INVALID_MONTH_FOR_EXPIRY_DATE));
    				invalidExpiryMonthMessage.setVisibility(View.VISIBLE);
    			} else {
    				invalidExpiryMonthMessage.setVisibility(View.GONE);
    			}
    			
    		}
    	} else {
    		invalidExpiryMonthMessage.setVisibility(View.GONE);
    	}

    	// check for final valid entry
    	if (invalidExpiryYearMessage.getVisibility() == View.GONE &&
    		invalidExpiryMonthMessage.getVisibility() == View.GONE &&
    		year.length() > 1 && month.length() > 1) {
			// Year and month are joined into YYMM numbers. For example, current "30" and "06" give
			// 3006, and input "30" and "05" give 3005, which is smaller, so the year error shows
			// and false is returned.
			int curr = Integer.parseInt(currentYear.concat(IapUtils.formatCurrentDate("MM")));
    		int input = Integer.parseInt(year.concat(month)); 
    		
    		if (curr > input) {
    			invalidExpiryYearMessage.setText(getString(R.string.IDS_SAPPS_POP_INVALID_YEAR_FOR_EXPIRY_DATE));
    			invalidExpiryYearMessage.setVisibility(View.VISIBLE);
    		} else {
    			return true;
    		}    		    		
    	}
    	
    	// Reached on any visible error, or while the year or month has fewer than two characters.
    	return false;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.softkey_ok_button_id:
			// Every field is copied into formData before the task starts, including fields hidden
			// in this layout.
			formData.cardNumber = cardNumberEditText.getText().toString();
	    	formData.securityCode = securityCodeEditText.getText().toString();
	    	formData.firstName = firstNameEditText.getText().toString();
	    	formData.lastName = lastNameEditText.getText().toString();
	    	formData.address = addressEditText.getText().toString();
	    	formData.city = cityEditText.getText().toString();
	    	formData.postCode = postCodeEditText.getText().toString();
	    	formData.expiryYear = yearEditText.getText().toString();
	    	formData.expiryMonth = monthEditText.getText().toString();
	    	
	    	if (isStateRequired()) {
		    	// Spinner rows are split on ";", and only a two-part row sets state, to its second
		    	// part: "a;b" gives "b". Any other shape leaves formData.state as it was.
		    	String item = stateSpinner.getSelectedItem().toString();
		    	if (!TextUtils.isEmpty(item)) {
		        	String[] strs = item.split(";");
		        	if (strs != null && strs.length == 2) {
		        		formData.state = strs[1];
		        	}
		        }	    		
	    	} else {
	    		formData.state = "";
	    	}	    	
	    	
			startRegisterCardTask();
			break;
			
		case R.id.softkey_cancel_button_id: // Falls over!
		case R.id.commonHeader:
			// Cancel and the header both ask for confirmation instead of leaving at once.
			confirmCancel();
			break;		
		case R.id.help:
			// The help link opens SecurityCodeGuide on top of this form.
			Intent intent = new Intent(this, SecurityCodeGuide.class);
    		startActivity(intent);
			break;
		}
		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	Intent intent = getIntent();
    	if (intent != null && intent.getExtras() != null) {
    		// This is read before setContentView and initViews because initViews picks the page
    		// title from it.
    		registeredCardNumber = intent.getExtras().getString("registeredCardNumber");
    	}    	

    	setContentView(R.layout.credit_card_modify);
    	initViews();

    	// Starts after initViews, so every view field is assigned before the task is created.
    	startSearchCardTask(); // search for the card
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unfinished tasks are cancelled here so their results are not delivered to this destroyed
		// activity.
		if (searchCardTask != null &&
		    searchCardTask.getStatus() != AsyncTask.Status.FINISHED) {
		    searchCardTask.cancel(true);
		}
		
		if (registerCardTask != null &&
			registerCardTask.getStatus() != AsyncTask.Status.FINISHED) {
			registerCardTask.cancel(true);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			confirmCancel();
			break;

		default:
			break;
		}

		// Back always asks for confirmation; every other key goes on to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}	
}
