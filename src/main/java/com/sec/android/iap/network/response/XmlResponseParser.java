/*
 * Turns a protocol XML reply into a CommonVO in a single pull-parser pass. Attributes of the
 * response and errorString elements fill scalar fields. Each list element becomes a HashMap of its
 * value children, keyed by their name attribute, while the name, imageURL and currencyUnit values
 * inside itemInfo go into a separate extras map. Both are attached when the root protocol element
 * closes. On a parse or read error the error is logged, and whatever was built so far is returned,
 * or null if the root was never opened.
 */
package com.sec.android.iap.network.response;

import android.util.Log;

import com.sec.android.iap.network.response.vo.CommonVO;
import com.sec.android.iap.util.IapUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlResponseParser {
	
	public XmlResponseParser() {}
	
	public CommonVO parse(String xml) {
		
		CommonVO vo = null;
		StringReader sReader = new StringReader(xml);

		try {
			String _tag = "";
			String _valueName = "";
			String _text = "";
			// Collects one map per closed list element, in document order, and becomes the items
			// list of the result.
			ArrayList _elements = new ArrayList ();
			HashMap _samsungResponseInfo = null;
			HashMap _listEntry = null;
			boolean _inItemInfo = false;
			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(false);
	        XmlPullParser xpp = factory.newPullParser();
	        xpp.setInput(sReader);
	         
	        int eventType = xpp.getEventType();

	    	while (eventType != XmlPullParser.END_DOCUMENT) {
	
	        	if(eventType == XmlPullParser.START_DOCUMENT) {
					
	            } else if(eventType == XmlPullParser.END_DOCUMENT) {
	
	            } else if(eventType == XmlPullParser.START_TAG) {
	
	            	_tag = xpp.getName();
	
					if (_tag.equals("SamsungProtocol")) {
						vo = new CommonVO();
					} else if(_tag.equals("response")) {
						// The numeric attributes go through parseIntSafe.

						vo.setResponseId(xpp.getAttributeValue("", "id"));
						vo.setResponseName(xpp.getAttributeValue("", "name"));

						String transactionId = xpp.getAttributeValue("", "transactionId");
						vo.setTransactionId(IapUtils.parseIntSafe(transactionId));

						String totalCount = xpp.getAttributeValue("", "totalCount");										
						vo.setTotalCount(IapUtils.parseIntSafe(totalCount));
															
						String startNum = xpp.getAttributeValue("", "startNum");
						vo.setStartNum(IapUtils.parseIntSafe(startNum));
							
						String endNum = xpp.getAttributeValue("", "endNum");											
						vo.setEndNum(IapUtils.parseIntSafe(endNum));
						
						vo.setReturnCode(xpp.getAttributeValue("", "returnCode"));
	
					} else if (_tag.equals("errorString")) {
						
						String errorCode = xpp.getAttributeValue("", "errorCode");
						// The element's text goes to errorString below.
						vo.setErrorCode(IapUtils.parseIntSafe(errorCode));

					} else if (_tag.equals("itemInfo")) {
						_samsungResponseInfo = new HashMap();
						_inItemInfo = true;
						
						
					} else if (_tag.equals("list")) {
						_listEntry = new HashMap();
						
					} else if (_tag.equals("value")) {

						_valueName = xpp.getAttributeValue("", "name");
						
					}
	
	            } else if(eventType == XmlPullParser.TEXT) {
	            	
	            	// _tag holds the last start tag and is cleared at every end tag, so text
	            	// between elements, such as indentation, is ignored.
	            	if (_tag.equals("value")) {

						_text = xpp.getText();
						
					} else if (_tag.equals("errorString")) {
						vo.setErrorString(xpp.getText());
					}
					
					
	            } else if(eventType == XmlPullParser.END_TAG) {
		
	            	_tag = xpp.getName();
	            	if (_tag.equals("SamsungProtocol")) {
	            		if (vo != null) {
	            			vo.setExtras(_samsungResponseInfo);
	            			vo.setItems(_elements);
	            			_samsungResponseInfo = null;
	            		}
	            	} else if (_tag.equals("itemInfo")) {
	            		_inItemInfo = false;
	            	} else if (_tag.equals("list")) {
	            		_elements.add(_listEntry);
	            		_listEntry = null;
					} else if (_tag.equals("value")) {
						// header values of itemInfo go to the extras, all others to the current list entry
						if (_inItemInfo) {
							// A currencyUnit value inside itemInfo goes to extras, while a value
							// such as itemPrice goes to the list map that is currently open.
							if (_valueName.equals("name") || _valueName.equals("imageURL") || _valueName.equals("currencyUnit")) {
								_samsungResponseInfo.put(_valueName, _text);
								_valueName = ""; _text = "";								
							} else {
								_listEntry.put(_valueName, _text);
								_valueName = ""; _text = "";
							}
						} else {
							_listEntry.put(_valueName, _text);
							_valueName = ""; _text = "";
						}
					}
	            	_tag = "";
	            	
	            }
	
	        	eventType = xpp.next();
	
	    	}
		} catch (XmlPullParserException e) {
            Log.e("Exception", e.getMessage(), e);
		} catch (IOException e) {
            Log.e("Exception", e.getMessage(), e);
		} finally {
			sReader.close();
		}

        return vo;
	}
}
