/*
 * SAX handler that pulls the error code and message out of an error reply. Each errorString
 * element starts a fresh CodeMessageVO, with the code taken from its errorCode attribute and the
 * message from its trimmed text. getResult returns the last one seen, or an empty object if there
 * was none.
 */
package com.sec.android.iap.network.response;

import com.sec.android.iap.network.response.vo.CodeMessageVO;
import com.sec.android.iap.util.IapUtils;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ErrorResponseParser extends DefaultHandler {

	private String currentTag;
	private CodeMessageVO result = new CodeMessageVO();

	private StringBuffer textBuffer = new StringBuffer();

	public CodeMessageVO getResult() {
		return result;
	}

	@Override
	public void characters(char[] buf, int offset, int len) {
		textBuffer.append(buf, offset, len);
		if ("errorString".equals(currentTag)) {
			// Text can arrive in several chunks, so the message is rebuilt from the whole buffer
			// each time; startElement clears the buffer before every element.
			result.setMessage(textBuffer.toString().trim());
		}

	}

	@Override
	public void endDocument()  {
		
	}

	@Override
	public void endElement(String ns, String localName, String qName) {

	}

	@Override
	public void startDocument() {
		
	}

	@Override
	public void startElement(String ns, String localName, String qName,
			Attributes atts) {
		currentTag = qName;
		textBuffer.setLength(0);
		if ("errorString".equals(currentTag)) {
			result  = new CodeMessageVO();
			String errorCodeStr = atts.getValue("errorCode").trim();
			result.setCode(IapUtils.parseIntSafe(errorCodeStr));
		}

	}

}
