/*
 * Static helpers for an in-app purchase client: lenient number and date parsing, price formatting
 * driven by DeviceInfo flags, asset and system-property reads, and conversion of PaymentVO and
 * ItemVO lists into JSON strings. Screen size, progress dialog and soft keyboard helpers wrap
 * Android framework calls and swallow their exceptions. The class holds no state of its own; the
 * only shared state is the static DeviceInfo fields read by formatPrice and isKoreanMcc. Most
 * methods return a fallback value (-1, 0, null, an empty string or a default) instead of throwing.
 */
package com.sec.android.iap.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sec.android.iap.network.response.vo.ItemVO;
import com.sec.android.iap.network.response.vo.PaymentVO;
import com.sec.android.iap.support.DeviceInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class IapUtils {

	/**
	 * Returns -1.0 for null, blank or unparsable input, so a real value of -1.0 cannot be told
	 * apart from failure; " 3.5 " trims to 3.5.
	 */
	public static double parseDoubleSafe(String data) {
		double d = -1.0;
		if( data != null ) {
			try {
				data = data.trim();
				if( data.length() > 0 ) {
					d = Double.parseDouble(data);
				}
			} catch(Exception e) {}
		}
		return d;
	}
	
	/**
	 * Same contract as parseDoubleSafe: " 42 " gives 42, while "4.2", "", null or out-of-range
	 * text give -1.
	 */
	public static int parseIntSafe(String data) {
		int i = -1;
		if( data != null ) {
			try {
				data = data.trim();
				if( data.length() > 0 ) {
					i = Integer.parseInt(data);
				}
			} catch(Exception e) {}
		}
		return i;
	}
	
    /**
     * Divides the pixel diagonal by densityDpi to estimate inches; for example 600x1024 at 160 dpi
     * gives sqrt(360000+1048576)≈1186.8, and /160≈7.4, which is at least 6.0, so it counts as a
     * tablet. Any exception leaves the result false.
     */
    public static boolean isTabletScreen(Context context) {
    	boolean tabletModel = false;
    	try {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int w = normalizeResolution(metrics.widthPixels);
			int h = normalizeResolution(metrics.heightPixels);
			double diagonal = Math.sqrt(w*w + h*h);
			double tabletSize = diagonal/metrics.densityDpi;
	    	tabletModel = tabletSize >= 6.0;
    	} catch(Exception e){
    		e.printStackTrace();
    	}
    	return tabletModel;
    }

    /**
     * Maps a few exact pixel counts up to larger values before the diagonal is computed; every
     * other value is returned unchanged.
     */
    public static int normalizeResolution(int normalizeTarget) {
    	if( normalizeTarget == 552 ) {
    		normalizeTarget = 600;
    	} else if( normalizeTarget == 976 ) {
    		normalizeTarget = 1024;
    	} else if( normalizeTarget == 752 ) {
    		normalizeTarget = 800;
    	} else if( normalizeTarget == 736 ) {
    		normalizeTarget = 800;
    	} else if( normalizeTarget == 1232 ) {
    		normalizeTarget = 1280;
    	}
        return normalizeTarget;
    }
    
    public static ProgressDialog showProgressDialog(Context context, int res) {
        return ProgressDialog.show(context, "", context.getString(res), true);
    }
	
    /**
     * DecimalFormat uses HALF_EVEN rounding and the default locale's symbols, so with
     * DeviceInfo.currencyUnitHasPenny false, 1234.5 formats as "1234" plus grouping; with it true
     * the result is "1234.50".
     */
    public static String formatPrice(double price, String currencyUnit) {
        DecimalFormat priceFormat = new DecimalFormat();

        if( DeviceInfo.currencyUnitHasPenny ) {
            priceFormat.setMaximumFractionDigits(2);
            priceFormat.setMinimumFractionDigits(2);
        } else {
            priceFormat.setMaximumFractionDigits(0);
        }
    	
    	priceFormat.setGroupingSize(3);
    	// Grouping by thousands is switched on or off by the DeviceInfo.currencyUnitDivision flag, so
    	// the same price can print as "1,234" or "1234".
    	priceFormat.setGroupingUsed(DeviceInfo.currencyUnitDivision);
    	
        // DeviceInfo.currencyUnitPrecedes decides whether the currency unit is placed before or after the
        // number; it affects positive numbers only, so a negative price gets no unit.
        if( DeviceInfo.currencyUnitPrecedes ) {
        	priceFormat.setPositivePrefix(currencyUnit);
        } else {
        	priceFormat.setPositiveSuffix(currencyUnit);
        }

        return priceFormat.format(price);
    }

    /**
     * Reads the whole asset into memory in 4 KB chunks; any failure, such as a missing path,
     * returns null rather than throwing.
     */
    public static String readAssetText(Context ctx, String path) {
    	String text = null;
		BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        int bufferSize = 1024*4;
        try {
            AssetManager am = ctx.getResources().getAssets();
            bis = new BufferedInputStream(am.open(path), bufferSize);
            int data = 0;
            bos = new ByteArrayOutputStream(bufferSize);
            byte[] buff = new byte[bufferSize];
            while((data = bis.read(buff, 0, buff.length)) != -1) {
                bos.write(buff, 0, data);
            }
            bos.flush();
            // Bytes are decoded with the platform default charset.
            text = bos.toString();
        } catch (Exception e) {
        } finally {
        	// Both streams are closed even after a read failure; an error while closing is ignored
        	// and does not change the returned text.
        	try {
		        if (bis != null) {
		            bis.close();
		        }
		        if (bos != null) {
		            bos.close();
		        }
        	} catch(Exception e) {}
        }
        return text;
    }
    
    /**
     * @param defaultvalue if invalid value is returned or some exception is occurred, return defaultvalue.
     */
    public static String getSystemProperty(Context c, String key, String defaultvalue) {
        // Starts with the default so every failure path returns it without further work.
        String value = defaultvalue;
        try {
            ClassLoader cl = c.getClassLoader();
            // Loads android.os.SystemProperties by reflection and calls its static get(String,
            // String); the receiver passed to invoke is ignored for a static method.
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes= new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            Method get = SystemProperties.getMethod("get", paramTypes);
            //Parameters
            Object[] params = new Object[2];
            params[0] = new String(key);
            // A null defaultvalue makes this constructor throw, which the generic catch turns back
            // into returning null.
            params[1] = new String(defaultvalue);
            value = (String)get.invoke(SystemProperties, params);
        } catch(IllegalArgumentException iAE) {
        } catch(Exception e) {
            value = defaultvalue;
        }
        return value;
    }

    /**
     * Expects six semicolon-separated fields, year;month;day;hour;minute;second, with a one-based
     * month that is shifted to Calendar's zero-based month and read as GMT. Fewer than six tokens
     * throw NoSuchElementException, which is caught and gives 0; a non-numeric field becomes -1,
     * which the lenient Calendar rolls into the neighbouring unit.
     */
    public static long parseTimestamp(String expDate) {
        long expDateMillis = 0;
		if( expDate != null ) {
			try {
				expDate = expDate.trim();
				if( expDate.length() > 0 ) {
					StringTokenizer expDateStr = new StringTokenizer(expDate, ";");
					int expDateYear = IapUtils.parseIntSafe(expDateStr.nextToken());
					int expDateMonth = IapUtils.parseIntSafe(expDateStr.nextToken()) - 1;
					int expDateDate = IapUtils.parseIntSafe(expDateStr.nextToken());
					int expDateHour = IapUtils.parseIntSafe(expDateStr.nextToken());
					int expDateMin = IapUtils.parseIntSafe(expDateStr.nextToken());
					int expDateSec = IapUtils.parseIntSafe(expDateStr.nextToken());
					Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					c.set(expDateYear, expDateMonth, expDateDate, expDateHour, expDateMin, expDateSec);
			        // Milliseconds are not cleared, so the result keeps the sub-second part of the
			        // moment getInstance was called.
			        expDateMillis = c.getTimeInMillis();
				}
			} catch(Exception e) {}
		}
        return expDateMillis;
    }

    /**
     * Returns null only for null input; if a put fails, the fields added so far are still
     * serialized.
     */
    public static String paymentToJson(PaymentVO data) {
        String jsonText = null;
        if( data != null ) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject();
                jsonObj.put("mPaymentId", data.getPaymentId());
                jsonObj.put("mPurchaseDate", data.getPurchaseDate());
                jsonObj.put("mPurchaseId", data.getPurchaseId());
                jsonObj.put("mItemId", data.getItemId());
                jsonObj.put("mItemName", data.getItemName());
                jsonObj.put("mItemPrice", data.getItemPrice());
                jsonObj.put("mItemPriceString", data.getItemPriceString());
                jsonObj.put("mCurrencyUnit", data.getCurrencyUnit());
                jsonObj.put("mItemDesc", data.getItemDesc());
                jsonObj.put("mItemImageUrl", data.getItemImageUrl());
                jsonObj.put("mItemDownloadUrl", data.getItemDownloadUrl());
                jsonObj.put("mVerifyUrl", data.getVerifyUrl());
                jsonObj.put("mReserved1", data.getReserved1());
                jsonObj.put("mReserved2", data.getReserved2());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            jsonText = jsonObj.toString();
        }
        return jsonText;
    }
    
    /**
     * Builds one JSON string per PaymentVO, in list order; a JSONException stops the loop and
     * returns the strings built up to that point. A null element or an element of another type
     * throws and is not caught here.
     */
    public static ArrayList paymentsToJson(ArrayList list) {
        ArrayList jsonList = null;
        if (list != null) {
        	try {
        		jsonList = new ArrayList();
        		int listSize = list.size();
        		for (int i=0; i<listSize; i++) {
        			PaymentVO data = (PaymentVO) list.get(i);
        			JSONObject jsonObj = new JSONObject();
        			jsonObj.put("mPaymentId", data.getPaymentId());
        			jsonObj.put("mPurchaseDate", data.getPurchaseDate());
        			jsonObj.put("mPurchaseId", data.getPurchaseId());
        			jsonObj.put("mItemId", data.getItemId());
        			jsonObj.put("mItemName", data.getItemName());
        			jsonObj.put("mItemPrice", data.getItemPrice());
        			jsonObj.put("mItemPriceString", data.getItemPriceString());
        			jsonObj.put("mCurrencyUnit", data.getCurrencyUnit());
        			jsonObj.put("mItemDesc", data.getItemDesc());
        			jsonObj.put("mItemImageUrl", data.getItemImageUrl());
        			jsonObj.put("mItemDownloadUrl", data.getItemDownloadUrl());
        			jsonObj.put("mReserved1", data.getReserved1());
        			jsonObj.put("mReserved2", data.getReserved2());
        			jsonObj.put("mType", data.getType());
        			jsonList.add(jsonObj.toString());
        		}
        	}
        	catch (JSONException e) {
        		e.printStackTrace();
        	}
        }
        return jsonList;
    }

	/**
	 * Same pattern as paymentsToJson for ItemVO, with the item fields and mType but no payment or
	 * purchase fields.
	 */
	public static ArrayList itemsToJson(ArrayList list) {
        ArrayList jsonList = null;
        if (list != null) {
        	try {
        		jsonList = new ArrayList();
        		int listSize = list.size();
        		for (int i=0; i<listSize; i++) {
        			ItemVO data = (ItemVO) list.get(i);
        			JSONObject jsonObj = new JSONObject();
        			jsonObj.put("mItemId", data.getItemId());
        			jsonObj.put("mItemName", data.getItemName());
        			jsonObj.put("mItemPrice", data.getItemPrice());
        			jsonObj.put("mItemPriceString", data.getItemPriceString());
        			jsonObj.put("mCurrencyUnit", data.getCurrencyUnit());
        			jsonObj.put("mItemDesc", data.getItemDesc());
        			jsonObj.put("mItemImageUrl", data.getItemImageUrl());
        			jsonObj.put("mItemDownloadUrl", data.getItemDownloadUrl());
        			jsonObj.put("mReserved1", data.getReserved1());
        			jsonObj.put("mReserved2", data.getReserved2());
        			jsonObj.put("mType", data.getType());
        			jsonList.add(jsonObj.toString());
        		}
        	}
        	catch (JSONException e) {
        		e.printStackTrace();
        	}
        }
        return jsonList;
	}
    
    /**
     * Finds the first element written exactly as <element name="key"> and returns its trimmed text
     * up to the next closing tag; for example data `<string name="k"> v </string>` with element
     * "string" and key "k" gives "v". Returns defaultValue when either tag is missing or an
     * exception occurs, such as null data.
     */
    public static String getXmlElementValue(String data, String element, String key, String defaultValue) {
        String value = defaultValue;
        
        try {
        	String startTag = "<" + element + " name=\"" + key + "\">";
        	String endTag = "</" + element + ">";

        	int startIndex = data.indexOf(startTag);
        	if( startIndex == -1 ) {
        		return defaultValue;
        	}

            String startStr = data.substring(startIndex + startTag.length());
            int endIndex = startStr.indexOf(endTag);
        	if( endIndex == -1 ) {
        		return defaultValue;
        	}

            value = startStr.substring(0, endIndex);
            value = value.trim();
        } catch(Exception e) {
        	e.printStackTrace();
        }

        return value;
	}
    
    /**
     * Splits on each occurrence of the delimiter: "a,b,,c" with "," gives a, b, empty string, c. A
     * trailing delimiter adds no empty entry, because the loop ends once the remaining text is
     * empty, and null or empty arguments give an empty list.
     */
    public static ArrayList splitString(String fullStr, String delimiter) {
        ArrayList lst = new ArrayList();

		if (fullStr != null && fullStr.length() >= 1
				&& delimiter != null && delimiter.length() >= 1) {
			while (fullStr.length() > 0) {
				int index = fullStr.indexOf(delimiter);
				if (index == -1) {
					lst.add(fullStr);
					break;
				} else {
					lst.add(fullStr.substring(0, index));
					// The cut advances past the whole match.
					fullStr = fullStr.substring(index + delimiter.length());
				}
			}
		}

        return lst;
    }
    
    /**
     * Returns true when the first day of the given month is not later than now; unparsable input
     * keeps the default of true.
     */
    public static boolean isNotFutureMonth(String expYear, String expMonth) {
    	boolean isNotFutureMonth = true;
        
        try {
            int iExpYear = Integer.parseInt(expYear);
            int iExpMonth = Integer.parseInt(expMonth);
            Calendar c = Calendar.getInstance();
            // expMonth is passed straight to Calendar, whose months count from zero, so "03"
            // selects the first of April; seconds and milliseconds keep their current values.
            c.set(iExpYear, iExpMonth, 1, 0, 0);
            long lExpDateMillis = c.getTimeInMillis();
            
            c = Calendar.getInstance();
            long lCurrentTimeMillis = c.getTimeInMillis();
            
            isNotFutureMonth = lExpDateMillis <= lCurrentTimeMillis;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
		return isNotFutureMonth;
    }

    /**
     * The cast to int truncates toward zero, so "12.9" gives "12" and "-1.5" gives "-1";
     * unparsable text returns "0".
     */
    public static String toWholeNumberString(String roundNumber) {
        String wholeNumber = "0";
        try{
        	wholeNumber = String.valueOf((int) Double.parseDouble(roundNumber));
        } catch(NumberFormatException e) {
        	e.printStackTrace();
        }

    	return wholeNumber;
    }
    
    public static String formatCurrentDate(String format) {
    	String date = "";

    	try {
    		Date currentDate = new Date();
    		// An invalid pattern throws IllegalArgumentException, which is caught so that "" is
    		// returned.
    		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
    		date = sdf.format(currentDate);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}

    	return date;
    }

    /**
     * Tolerates a null or already hidden dialog, and swallows errors raised when the dialog can no
     * longer be dismissed.
     */
    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        try {
	         if( progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
	         }
        } catch(Exception e) {
        	e.printStackTrace();
         }
    }
	
    public static void showSoftKeyboard(Context context, View tv) {
		try {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tv, InputMethodManager.SHOW_FORCED);
		} catch(Exception e) {
			e.printStackTrace();
		}
    }
    
	public static void hideSoftKeyboard(Context context, View tv, int option) {
		try {
			((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(tv.getWindowToken(), option);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * True only when DeviceInfo.mcc is exactly the string "450"; a null mcc gives false.
     */
    public static boolean isKoreanMcc() {
    	return "450".equals(DeviceInfo.mcc);
    }
    
    /**
     * Parses only the first character, so "4111" gives true, while a leading non-digit such as
     * "x4" leaves -1 and gives false; null or empty input gives false.
     */
    public static boolean startsWithFour(String cardNumber) {
        boolean result = false;
        if (!TextUtils.isEmpty(cardNumber)) {
            int firstDigit = -1;
            try {
                firstDigit = Integer.valueOf(cardNumber.substring(0, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (firstDigit == 4) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Same check as startsWithFour for a leading 5.
     */
    public static boolean startsWithFive(String cardNumber) {
        boolean result = false;
        if (!TextUtils.isEmpty(cardNumber)) {
            int firstDigit = -1;
            try {
                firstDigit = Integer.valueOf(cardNumber.substring(0, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (firstDigit == 5) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Same check as startsWithFour for a leading 3.
     */
    public static boolean startsWithThree(String cardNumber) {
        boolean result = false;
        if (!TextUtils.isEmpty(cardNumber)) {
            int firstDigit = -1;
            try {
                firstDigit = Integer.valueOf(cardNumber.substring(0, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (firstDigit == 3) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Same check as startsWithFour for a leading 6.
     */
    public static boolean startsWithSix(String cardNumber) {
        boolean result = false;
        if (!TextUtils.isEmpty(cardNumber)) {
            int firstDigit = -1;
            try {
                firstDigit = Integer.valueOf(cardNumber.substring(0, 1));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (firstDigit == 6) {
                result = true;
            }
        }

        return result;
    }
    
}
