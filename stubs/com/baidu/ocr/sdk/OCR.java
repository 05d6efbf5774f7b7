/*
 * Stand-in for the cloud OCR service's Android SDK (not served anywhere; the real one sends the image
 * to the vendor's cloud). It keeps the access token that initAccessTokenWithAkSk derives from the
 * key and secret, and answers each recognize call at once, on the caller's thread: it refuses a call
 * before init and an image file that can't be read or decoded with an OCRError, and otherwise
 * replies with a JSON computed from the request: a log id (a checksum of the recognizer, the
 * parameters and the image bytes), the recognizer's name, the image's width, height and size, and
 * the parameters it received. It reads no text from the image.
 */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.BaseParams;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class OCR {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static OCR instance;

	private String token;

	private OCR() {
	}

	/**
	 * The SDK keeps the context it is given for its requests, but this stub ignores the argument.
	 */
	public static synchronized OCR getInstance(Context context) {
		if (instance == null) {
			instance = new OCR();
		}
		return instance;
	}

	/** The token is the hex SHA-256 of key and secret: the same pair always gets the same token. */
	public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
		if (TextUtils.isEmpty(ak) || TextUtils.isEmpty(sk)) {
			listener.onError(new OCRError(OCRError.BAD_KEY, "ak and sk must not be empty"));
			return;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest((ak + "\n" + sk).getBytes(UTF8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			token = hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		listener.onResult(new AccessToken(token));
	}

	public void recognizeGeneralBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
		String json = answer("recognizeGeneralBasic", params, listener);
		if (json != null) listener.onResult(new GeneralResult(json));
	}

	public void recognizeAccurateBasic(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
		String json = answer("recognizeAccurateBasic", params, listener);
		if (json != null) listener.onResult(new GeneralResult(json));
	}

	public void recognizeGeneral(GeneralParams params, OnResultListener<GeneralResult> listener) {
		String json = answer("recognizeGeneral", params, listener);
		if (json != null) listener.onResult(new GeneralResult(json));
	}

	public void recognizeAccurate(GeneralParams params, OnResultListener<GeneralResult> listener) {
		String json = answer("recognizeAccurate", params, listener);
		if (json != null) listener.onResult(new GeneralResult(json));
	}

	public void recognizeGeneralEnhanced(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
		String json = answer("recognizeGeneralEnhanced", params, listener);
		if (json != null) listener.onResult(new GeneralResult(json));
	}

	public void recognizeWebimage(GeneralBasicParams params, OnResultListener<GeneralResult> listener) {
		String json = answer("recognizeWebimage", params, listener);
		if (json != null) listener.onResult(new GeneralResult(json));
	}

	public void recognizeBankCard(BankCardParams params, OnResultListener<BankCardResult> listener) {
		String json = answer("recognizeBankCard", params, listener);
		if (json != null) listener.onResult(new BankCardResult(json));
	}

	public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
		String json = answer("recognizeIDCard", params, listener);
		if (json != null) listener.onResult(new IDCardResult(json));
	}

	public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
		String json = answer("recognizeVehicleLicense", params, listener);
		if (json != null) listener.onResult(new OcrResponseResult(json));
	}

	public void recognizeDrivingLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
		String json = answer("recognizeDrivingLicense", params, listener);
		if (json != null) listener.onResult(new OcrResponseResult(json));
	}

	public void recognizeLicensePlate(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
		String json = answer("recognizeLicensePlate", params, listener);
		if (json != null) listener.onResult(new OcrResponseResult(json));
	}

	public void recognizeBusinessLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
		String json = answer("recognizeBusinessLicense", params, listener);
		if (json != null) listener.onResult(new OcrResponseResult(json));
	}

	public void recognizeReceipt(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
		String json = answer("recognizeReceipt", params, listener);
		if (json != null) listener.onResult(new OcrResponseResult(json));
	}

	public void recognizeVatInvoice(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
		String json = answer("recognizeVatInvoice", params, listener);
		if (json != null) listener.onResult(new OcrResponseResult(json));
	}

	/** The service's JSON for one request, or null after handing the listener its OCRError. */
	private String answer(String recognizer, BaseParams request, OnResultListener<?> listener) {
		if (token == null) {
			listener.onError(new OCRError(OCRError.NO_TOKEN, "no access token: initAccessTokenWithAkSk first"));
			return null;
		}
		File image = request.getImageFile();
		byte[] bytes;
		try {
			bytes = read(image);
		} catch (IOException e) {
			listener.onError(new OCRError(OCRError.BAD_IMAGE, "image file can't be read: " + image));
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			listener.onError(new OCRError(OCRError.BAD_IMAGE, "not an image: " + image));
			return null;
		}
		JSONObject params = new JSONObject(request.getParams());
		CRC32 logId = new CRC32();
		logId.update((recognizer + params).getBytes(UTF8));
		logId.update(bytes);
		try {
			return new JSONObject()
					.put("log_id", logId.getValue())
					.put("recognizer", recognizer)
					.put("image", new JSONObject()
							.put("width", bounds.outWidth)
							.put("height", bounds.outHeight)
							.put("bytes", bytes.length))
					.put("params", params)
					.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] read(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
