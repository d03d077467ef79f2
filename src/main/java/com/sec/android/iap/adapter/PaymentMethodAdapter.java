/*
 * Builds the rows of the payment method list from PaymentMethodVO items, reusing each row's views
 * through a PaymentMethodViewHolder kept in the view tag. Method id "10" is the credit card row.
 * With a stored card number it shows a masked number, a company image and an expiry label; without
 * one it shows a plain label or a register label. Other methods show only their name. The card
 * row's image opens ModifyActivity through CardModifyClickListener.
 */
package com.sec.android.iap.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sec.android.iap.R;
import com.sec.android.iap.network.response.vo.PaymentMethodVO;
import com.sec.android.iap.util.IapUtils;

import java.util.ArrayList;

/**
 * 결제방법 목록 어댑터
 */
public class PaymentMethodAdapter extends ArrayAdapter {

	private int layoutResID = 0;
	Activity activity = null;
	private LayoutInflater inflater = null;
	private ArrayList paymentMethods = null;
	/**
	 * Written while binding the card row and read by CardModifyClickListener at click time, so it
	 * holds the number from the most recent card-row bind, which may be empty.
	 */
	String registeredCardNumber = null;

	/**
	 * 생성자
	 * @param act
	 * @param textViewResourceId
	 * @param objects
	 */
	public PaymentMethodAdapter(Activity act, int textViewResourceId, ArrayList objects) {

		super(act, textViewResourceId, objects);
		this.layoutResID = textViewResourceId;
		this.activity = act;
		this.paymentMethods = objects;
		this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PaymentMethodVO vo = (PaymentMethodVO) paymentMethods.get(position);

		PaymentMethodViewHolder holder;
		View view = convertView;
		// Recycled rows arrive with the state of the item they last showed. The holder in the tag
		// avoids repeating the findViewById lookups.
		if (view == null) {
			holder = new PaymentMethodViewHolder();
			view = inflater.inflate(layoutResID, null);

			holder.radioButton = (RadioButton) view.findViewById(R.id.paymentMethodRadio);
			holder.nameText = (TextView) view.findViewById(R.id.paymentMethodName);
			holder.moveImage = (ImageView)view.findViewById(R.id.creditCardMoveImage);
			holder.expiredText = (TextView)view.findViewById(R.id.expired);
			holder.cardImage = (ImageView)view.findViewById(R.id.cardImage);

			view.setTag(holder);
		} else {
			holder = (PaymentMethodViewHolder) view.getTag();
		}

		String labelName = "";
		if ("10".equals(vo.getPaymentMethodId())) {
			registeredCardNumber = vo.getCardNumber();
			if (!TextUtils.isEmpty(registeredCardNumber)) {
				// Only the stored digits follow a fixed mask; for example, "1234" is shown as
				// "****-1234".
				labelName = "****-" + registeredCardNumber;
				holder.cardImage.setVisibility(View.VISIBLE);
				String creditCardType = vo.getCardCompany();
				// Each of four company codes picks its own card image; any other code hides the
				// image.
				if ("002".equals(creditCardType)) {
					holder.cardImage.setImageResource(R.drawable.isa_payment_mastercard);
				} else if ("001".equals(creditCardType)) {
					holder.cardImage.setImageResource(R.drawable.isa_payment_visa);
				} else if ("003".equals(creditCardType)) {
					holder.cardImage.setImageResource(R.drawable.isa_payment_amex);
				} else if ("004".equals(creditCardType)) {
					holder.cardImage.setImageResource(R.drawable.isa_payment_discover);
				} else {
					holder.cardImage.setVisibility(View.GONE);
				}
				//유효기간 만료 여부 확인
				if(IapUtils.isNotFutureMonth(vo.getExpireYear(), vo.getExpireMonth())){
					holder.expiredText.setVisibility(View.VISIBLE);
				}
				else{
					holder.expiredText.setVisibility(View.GONE);
				}

				holder.moveImage.setVisibility(View.VISIBLE);
				holder.moveImage.setBackgroundResource(R.drawable.isa_btn_circle_arrow);	
			} else {
				holder.cardImage.setVisibility(View.GONE);
				holder.expiredText.setVisibility(View.GONE);

				// With a Korean MCC, only the plain card label is set. Otherwise the register
				// label and the add-card image are shown.
				if(IapUtils.isKoreanMcc()) {

					labelName = activity.getString(R.string.IDS_SAPPS_BODY_CREDIT_CARD);
				}
				else {
					labelName = activity.getString(R.string.IDS_SAPPS_HEADER_REGISTER_CREDIT_CARD);
					holder.moveImage.setVisibility(View.VISIBLE);
					holder.moveImage.setBackgroundResource(R.drawable.isa_payment_card_add_btn);
				}
			}
			// The listener is attached on every card-row bind, whether or not the image is
			// visible.
			holder.moveImage.setOnClickListener(new CardModifyClickListener(this));
			
		} else {
			// Non-card rows hide all three extra views, so a recycled card row does not carry its
			// image or expiry label over.
			labelName = vo.getPaymentMethodName();
			holder.expiredText.setVisibility(View.GONE);
			holder.cardImage.setVisibility(View.GONE);
			holder.moveImage.setVisibility(View.GONE);
		}
		holder.nameText.setText(labelName);

		return view;
	}
}
