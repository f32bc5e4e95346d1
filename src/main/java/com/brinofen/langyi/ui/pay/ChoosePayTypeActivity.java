/*
 * Lets the user choose how to pay for one recharge package, which arrives as the "PayInfo" extra,
 * and offers Alipay, bank (Upomp) and card options. Alipay and bank clicks ask ContactService for
 * a server order. The reply returns through onUpdateUI by request key. For the bank flow it fills
 * the static Upomp_Pay_Info fields and launches the Upomp control. For Alipay it decodes the
 * signed order string and runs PayTask on a worker thread, whose result comes back through
 * mHandler as a success, pending or failure toast.
 */
package com.brinofen.langyi.ui.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.brinofen.langyi.core.ContactService;
import com.brinofen.langyi.model.Document;
import com.brinofen.langyi.model.pay.ChargeupompGetOrder;
import com.brinofen.langyi.model.pay.PayDetailInfos;
import com.brinofen.langyi.ui.CASActivity;
import com.brinofen.langyi.ui.CCPAppManager;
import com.brinofen.langyi.utils.ToastUtil;
import com.brinofen.langyi.utils.payneed.Base64;
import com.brinofen.langyi.utils.payneed.PayResult;
import com.brinofen.langyi.utils.payneed.upomp.CreateOriginal;
import com.brinofen.langyi.utils.payneed.upomp.Star_Upomp_Pay;
import com.brinofen.langyi.utils.payneed.upomp.Upomp_Pay_Info;
import com.brinofen.langyi.utils.payneed.upomp.XmlDefinition;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.rtmx.R;

public class ChoosePayTypeActivity extends CASActivity implements View.OnClickListener {
	private static final String TAG = "ChoosePayTypeActivity";
	/**
	 * Package picked on the previous list; the price, package id and card-pay flag shown here all
	 * come from it, so the extra must be present or onCreate fails at the first getAmount call.
	 */
	private PayDetailInfos.PayInfo mPayInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPayInfo = (PayDetailInfos.PayInfo) getIntent().getSerializableExtra("PayInfo");
		setActionBarTitle("选择充值方式");
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				finish();
				return false;
			}
		});

		TextView amount_tv = (TextView) findViewById(R.id.amount_tv);
		// The markup colours only the amount, e.g. amount "50" renders as 您需要支付 50元 with "50元" in
		// orange.
		String htmlString2 = "您需要支付 <font color='#FE7E2C'>"
				+ mPayInfo.getAmount() + "元</font>";
		amount_tv.setText(Html.fromHtml(htmlString2));

		View ll_cardpay = findViewById(R.id.ll_cardpay);
		// Card payment rows are offered only when the flag equals "1"; any other value, including
		// null, hides them.
		if ("1".equals(mPayInfo.getIsYeePay())) {
			ll_cardpay.setVisibility(View.VISIBLE);
		} else {
			ll_cardpay.setVisibility(View.GONE);
		}
		findViewById(R.id.ll_alipay).setOnClickListener(this);
		findViewById(R.id.ll_bankpay).setOnClickListener(this);
		findViewById(R.id.ll_cardpay1).setOnClickListener(this);
		findViewById(R.id.ll_cardpay2).setOnClickListener(this);
		findViewById(R.id.ll_cardpay3).setOnClickListener(this);
	}

	/**
	 * Message code that tags the Alipay result posted from the payment thread back to mHandler.
	 */
	protected static final int SDK_PAY_FLAG = 10010;
	/**
	 * Created while the activity is constructed on the UI thread, so handleMessage runs there and
	 * may show toasts, which the payment thread itself must not do.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				// 判断resultStatus 为9000则代表支付成功
				String resultStatus = payResult.getResultStatus();

				// Any status other than 9000 or 8000, including a null status, falls through to
				// the failure toast.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(ChoosePayTypeActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else {
					// "8000"代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ChoosePayTypeActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值判断为支付失败
						Toast.makeText(ChoosePayTypeActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onUpdateUI(Document document) throws Exception {
		if ("101037".equals(document.getRequestKey())) {
			if (document instanceof ChargeupompGetOrder) {
				ChargeupompGetOrder mChargeupompGetOrder = (ChargeupompGetOrder) document;
				Upomp_Pay_Info.merchantId = mChargeupompGetOrder
						.getMerchantId();
				Upomp_Pay_Info.merchantOrderId = mChargeupompGetOrder
						.getMerchantOrderId();
				Upomp_Pay_Info.merchantOrderTime = mChargeupompGetOrder
						.getMerchantOrderTime();
				Upomp_Pay_Info.xmlSign = mChargeupompGetOrder.getSign();
	
				// Appends two zeros to the amount string instead of multiplying, so "50" becomes
				// "5000".
				Upomp_Pay_Info.merchantOrderAmt = mPayInfo.getAmount() + "00";
				Upomp_Pay_Info.merchantOrderDesc = "充值" + mPayInfo.getAmount()
						+ "元";

				toDoBankPAY();
			}

		}
		// Order reply that drives the Alipay flow: the sign field holds Base64 text whose decoded
		// bytes, read with the platform charset, are passed unchanged to PayTask.
		if ("101038".equals(document.getRequestKey())) {
			if (document instanceof ChargeupompGetOrder) {
				ChargeupompGetOrder mChargeupompGetOrder = (ChargeupompGetOrder) document;
				byte[] decoded = Base64.decode(
						mChargeupompGetOrder.getSign());
				String SIGN = new String (decoded);
				Log4Util.e("SIGN decoded = "+ SIGN);
				toDoAliPAY(SIGN);
			}

		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_choose_paytype;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both online methods first request an order for the package; nothing is paid until the
		// matching reply reaches onUpdateUI.
		case R.id.ll_alipay:
			ContactService.getInstance().doChargeAliGetOrder(ChoosePayTypeActivity.this,
					mPayInfo.getPackageId());
			break;

		case R.id.ll_bankpay:

			ContactService.getInstance().doChargeUpompGetOrder(ChoosePayTypeActivity.this,
					mPayInfo.getPackageId());
			break;
		// The three card rows open the card form with card type codes 0, 1 and 2 and the same
		// package id.
		case R.id.ll_cardpay1:
			CCPAppManager.doViewMobileCardPayUI(this, "0",
					mPayInfo.getPackageId());
			break;
		case R.id.ll_cardpay2:
			CCPAppManager.doViewMobileCardPayUI(this, "1",
					mPayInfo.getPackageId());
			break;

		case R.id.ll_cardpay3:
			CCPAppManager.doViewMobileCardPayUI(this, "2",
					mPayInfo.getPackageId());
			break;
		}

	}

	/**
	 * Builds the order verification message from the shared Upomp_Pay_Info fields and starts the
	 * Upomp control; any exception is only logged, so the user stays on this screen with no
	 * message.
	 */
	private void toDoBankPAY() {
		try {
			// 生成订单验证的3位原串
			Upomp_Pay_Info.originalsign = CreateOriginal
					.CreateOriginal_Sign(3);
			Log.d(Upomp_Pay_Info.tag, "这是订单验证的3位原串===\n"
					+ Upomp_Pay_Info.originalsign);

			// 生成报文
			String LanchPay = XmlDefinition.ReturnXml(
					Upomp_Pay_Info.xmlSign, 3);
			Log.d(Upomp_Pay_Info.tag, "这是订单验证报文===\n" + LanchPay);

			// 启动银联支付控件
			Star_Upomp_Pay star = new Star_Upomp_Pay();
			star.start_upomp_pay(ChoosePayTypeActivity.this, LanchPay);
		} catch (Exception e) {
			Log.d(Upomp_Pay_Info.tag, "Exception is " + e);
		}

	}
	
	/**
	 * PayTask.pay blocks until Alipay finishes, so it runs on a new thread and the result string
	 * comes back through mHandler under SDK_PAY_FLAG.
	 */
	private void toDoAliPAY(final String payInfo) {
		try {
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					PayTask alipay = new PayTask(ChoosePayTypeActivity.this);
					String result = alipay.pay(payInfo);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showMessage("toDoAliPAY failed ");
		}
	}
}
