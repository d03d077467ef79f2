/*
 * Pairs an integer code with a message string; code starts at 0 and message starts empty until the
 * setters run.
 */
package com.sec.android.iap.network.response.vo;

/**
 * Class that contains message and code
 */
public class CodeMessageVO
{
	private int code = 0;
	private String message = "";

	public int getCode()
	{
		return code;
	}

	public void setCode(int arg)
	{
		code = arg;
	}

	public void setMessage(String arg)
	{
		message = arg;
	}

	public String getMessage()
	{
		return message;
	}
}
