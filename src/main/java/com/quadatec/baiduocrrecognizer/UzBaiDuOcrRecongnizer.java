/*
 * Exposes Baidu OCR recognition services to scripts running in a UZWebView. Each jsmethod_ entry
 * reads its options from the module context and rejects an empty path with a toast. It then turns
 * the path into a readable file path and hands it to a private helper for one recognition type.
 * Each helper builds the SDK parameter object, sends the image through the shared OCR singleton,
 * and routes the asynchronous result or error to recognizeGeneralbaseCallBack, which returns the
 * service's raw JSON to the script. jsmethod_init is the separate authorization path:
 * initAccessToken requests a token for the key pair from the same singleton, and initCallBack
 * reports the outcome.
 */
package com.quadatec.baiduocrrecognizer;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own, so calls share no state in this class; the only shared pieces are
 * the OCR singleton and the context inherited from UZModule.
 */
public class UzBaiDuOcrRecongnizer extends UZModule {

	/**
	 * The web view goes to UZModule, which supplies the mContext used here for toasts and for the
	 * OCR singleton.
	 */
	public UzBaiDuOcrRecongnizer(UZWebView webView) {
		super(webView);
	}

	// 初始化接口 用来获取appkey appsecret
	public void jsmethod_init(final UZModuleContext moduleContext) {
		// appKey and appSecret are read as strings; a missing key yields an empty value here,
		// which the checks below treat like a blank one.
		String appKey = moduleContext.optString("appKey");
		String appSecret = moduleContext.optString("appSecret");
		// appKey is checked before appSecret, so an empty appKey shows only its own toast. In
		// either empty case no callback is sent, and a script waiting on init receives nothing.
		if (TextUtils.isEmpty(appKey)) {

			Toast.makeText(mContext, "appKey为空", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(appSecret)) {
				Toast.makeText(mContext, "appSecret为空", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Only reached when both values are non-empty; the result arrives later through
				// initCallBack, not from this method.
				initAccessToken(moduleContext, appKey, appSecret);
			}
		}
	}

	/**
	 * Defaults are DetectDirection false, languageType CHN_ENG and detectLanguage false; the
	 * direction option is read under the key DetectDirection exactly as written.
	 */
	public void jsmethod_recognizeGeneralbase(final UZModuleContext moduleContext) {
		String photoPath = moduleContext.optString("path");
		boolean DetectDirection = moduleContext.optBoolean("DetectDirection", false);
		String language_type = moduleContext.optString("languageType","CHN_ENG");
		boolean detectLanguage = moduleContext.optBoolean("detectLanguage", false);
		// An empty or absent path stops here with a toast, and the script's callback is never
		// invoked.
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			// Arguments are passed positionally, so the helper's parameter order must stay in step
			// with this call.
			recognizeGeneralbase(DetectDirection, path, moduleContext,language_type,detectLanguage);

		}
	}
	
	/**
	 * Takes the same options and defaults as jsmethod_recognizeGeneralbase, but the request goes
	 * through recognizeAccurate to the SDK's accurate basic service.
	 */
	public void jsmethod_recognizeAccurateBasic(final UZModuleContext moduleContext) {
		
		String photoPath = moduleContext.optString("path");
		boolean DetectDirection = moduleContext.optBoolean("DetectDirection", false);
		String language_type = moduleContext.optString("languageType","CHN_ENG");
		boolean detectLanguage = moduleContext.optBoolean("detectLanguage", false);
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			recognizeAccurate(DetectDirection, path, moduleContext,language_type,detectLanguage);

		}
	}
	
	/**
	 * Options here use underscore keys, recognize_granularity defaulting to small and
	 * vertexes_location defaulting to false, next to the camel-case DetectDirection.
	 */
	public void jsmethod_recognizeGeneral(final UZModuleContext moduleContext) {
		String photoPath = moduleContext.optString("path");
		boolean DetectDirection = moduleContext.optBoolean("DetectDirection", false);
		String recognize_granularity = moduleContext.optString("recognize_granularity", "small");
		boolean vertexes_location = moduleContext.optBoolean("vertexes_location", false);
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			recognizeGeneral(DetectDirection, path, moduleContext,recognize_granularity,vertexes_location);

		}
	}
	
	/**
	 * Accepts the same options as jsmethod_recognizeGeneral; only the helper differs, and
	 * recognizeGeneralAndAccurate calls the SDK's recognizeAccurate.
	 */
	public void jsmethod_recognizeAccurate(final UZModuleContext moduleContext) {
		String photoPath = moduleContext.optString("path");
		boolean DetectDirection = moduleContext.optBoolean("DetectDirection", false);
		String recognize_granularity = moduleContext.optString("recognize_granularity", "small");
		boolean vertexes_location = moduleContext.optBoolean("vertexes_location", false);
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			recognizeGeneralAndAccurate(DetectDirection, path, moduleContext,recognize_granularity,vertexes_location);

		}
	}
	
	/**
	 * Only the path and DetectDirection are read; no language or granularity options reach this
	 * service.
	 */
	public void jsmethod_recognizeGeneralEnhanced(final UZModuleContext moduleContext) {
		String photoPath = moduleContext.optString("path");
		boolean DetectDirection = moduleContext.optBoolean("DetectDirection", false);
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			recognizeGeneralEnhanced(DetectDirection, path, moduleContext);

		}
	}
	
	/**
	 * Reads detectLanguage but no languageType, matching the helper, which sets no language type.
	 */
	public void jsmethod_recognizeWebimage(final UZModuleContext moduleContext) {
		String photoPath = moduleContext.optString("path");
		boolean DetectDirection = moduleContext.optBoolean("DetectDirection", false);
		boolean detectLanguage = moduleContext.optBoolean("detectLanguage", false);
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			recognizeWebimage(DetectDirection, path, moduleContext,detectLanguage);

		}
	}
	
	/**
	 * The bank card request takes no options beyond the image path.
	 */
	public void jsmethod_recognizeBankCard(final UZModuleContext moduleContext) {
		String photoPath = moduleContext.optString("path");
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			recognizeBankCard(path, moduleContext);

		}
	}
	
	/**
	 * isFront defaults to true, so the front side is assumed unless the script sends false.
	 * accuracy defaults to auto and is turned into a number in recognizeIDCard.
	 */
	public void jsmethod_recognizeIDCard(final UZModuleContext moduleContext) {
		String photoPath = moduleContext.optString("path");
		boolean DetectDirection = moduleContext.optBoolean("DetectDirection", false);
		boolean isFront = moduleContext.optBoolean("isFront", true);
		String accuracy= moduleContext.optString("accuracy", "auto");
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			recognizeIDCard(DetectDirection, path, moduleContext, isFront,accuracy);

		}
	}
	
	/**
	 * Only the path and DetectDirection are read; the helper sends the flag as a detect_direction
	 * request parameter.
	 */
	public void jsmethod_recognizeVehicleLicense(final UZModuleContext moduleContext) {
		String photoPath = moduleContext.optString("path");
		boolean DetectDirection = moduleContext.optBoolean("DetectDirection", false);
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			recognizeVehicleLicense(DetectDirection, path, moduleContext);

		}
	}
	
	/**
	 * Same option handling as jsmethod_recognizeVehicleLicense, routed to the driving licence
	 * helper.
	 */
	public void jsmethod_recognizeDrivingLicense(final UZModuleContext moduleContext) {
		String photoPath = moduleContext.optString("path");
		boolean DetectDirection = moduleContext.optBoolean("DetectDirection", false);
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			recognizeDrivingLicense(DetectDirection, path, moduleContext);

		}
	}
	
	/**
	 * Only the path is read; the plate request carries no extra parameters.
	 */
	public void jsmethod_recognizeLicensePlate(final UZModuleContext moduleContext) {
		String photoPath = moduleContext.optString("path");
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			recognizeLicensePlate(path, moduleContext);

		}
	}
	
	/**
	 * Only the path is read; the business licence request carries no extra parameters.
	 */
	public void jsmethod_recognizeBusinessLicense(final UZModuleContext moduleContext) {
		String photoPath = moduleContext.optString("path");
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			recognizeBusinessLicense(path, moduleContext);

		}
	}
	
	/**
	 * Only the path is read; direction detection is fixed on inside recognizeReceipt rather than
	 * chosen by the script.
	 */
	public void jsmethod_recognizeReceipt(final UZModuleContext moduleContext) {
		String photoPath = moduleContext.optString("path");
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			recognizeReceipt(path, moduleContext);

		}
	}
	
	/**
	 * accuracy defaults to normal here and goes to the request as the raw string. recognizeIDCard,
	 * by contrast, maps its accuracy word to a number.
	 */
	public void jsmethod_recognizeVatInvoice(final UZModuleContext moduleContext) {
		String photoPath = moduleContext.optString("path");
		String accuracy = moduleContext.optString("accuracy", "normal");
		if (TextUtils.isEmpty(photoPath)) {
			Toast.makeText(mContext, "传入路径不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String path;
			if (photoPath.contains("widget:")) {
				path = MouleUtil.getReadPath(this, photoPath);
			} else {
				path = makeRealPath(photoPath);
			}
			recognizeVatInvoice(path, moduleContext,accuracy);

		}
	}
	
	
	/**
	 * Builds a generic OcrRequestParams and puts the accuracy string into it unchanged. The OCR
	 * instance is taken from context() rather than mContext as the other helpers do.
	 */
	private void recognizeVatInvoice(String path, final UZModuleContext moduleContext, String accuracy) {
		OcrRequestParams param = new OcrRequestParams();
		param.setImageFile(new File(path));
		param.putParam("accuracy", accuracy);
		OCR.getInstance(context()).recognizeVatInvoice(param, new OnResultListener<OcrResponseResult>() {
			
			@Override
			public void onResult(OcrResponseResult result) {
				// The service's JSON text is passed on unparsed; recognizeGeneralbaseCallBack
				// parses it into the object the script receives.
				String responseString = result.getJsonRes();
				recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);	
			}
			
			@Override
			public void onError(OCRError error) {
				// Errors take the same route as results, with state false and the OCRError
				// supplying the code and message.
				recognizeGeneralbaseCallBack(moduleContext, false, null, error);	
			}
		});
	}

	/**
	 * Fills a GeneralBasicParams with the direction flag, image file, language type and language
	 * detection flag, then calls the SDK's recognizeGeneralBasic.
	 */
	private void recognizeGeneralbase(boolean DetectDirection, String path, final UZModuleContext moduleContext, String language_type, boolean detectLanguage) {
		// 通用文字识别参数设置
		GeneralBasicParams param = new GeneralBasicParams();
		// DetectDirection arrives as a plain boolean from the caller and is forwarded unchanged.
		param.setDetectDirection(DetectDirection);
		File file = new File(path);
		param.setImageFile(file);
		param.setLanguageType(language_type);
		param.setDetectLanguage(detectLanguage);
		// 调用通用文字识别服务
		OCR.getInstance(mContext).recognizeGeneralBasic(param,
				new OnResultListener<GeneralResult>() {
					@Override
					public void onResult(GeneralResult result) {
						String responseString = result.getJsonRes();
						recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);	
						
					}

					@Override
					public void onError(OCRError error) {
						recognizeGeneralbaseCallBack(moduleContext, false, null, error);
						
					}

				});
	}
	
	/**
	 * Sets the same four parameters as recognizeGeneralbase; only the SDK call differs,
	 * recognizeAccurateBasic instead of recognizeGeneralBasic.
	 */
	private void recognizeAccurate(boolean detectDirection, String realPath, final UZModuleContext moduleContext, String language_type, boolean detectLanguage) {
		// 高精度文字识别参数设置
		GeneralBasicParams param = new GeneralBasicParams();
		param.setDetectDirection(detectDirection);
		File file = new File(realPath);
		param.setImageFile(file);
		param.setLanguageType(language_type);
		param.setDetectLanguage(detectLanguage);
		OCR.getInstance(mContext).recognizeAccurateBasic(param, new OnResultListener<GeneralResult>() {
			
			@Override
			public void onResult(GeneralResult result) {
				String responseString = result.getJsonRes();
				recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);	
			}
			
			@Override
			public void onError(OCRError error) {
				recognizeGeneralbaseCallBack(moduleContext, false, null, error);	
			}
		});
		
	}
	
	/**
	 * Uses GeneralParams instead of GeneralBasicParams because only that type carries vertexes
	 * location and recognition granularity.
	 */
	private void recognizeGeneral(boolean detectDirection, String realPath, final UZModuleContext moduleContext, String recognize_granularity, boolean vertexes_location) {
		GeneralParams param = new GeneralParams();
		param.setDetectDirection(detectDirection);
		param.setVertexesLocation(vertexes_location);
		param.setRecognizeGranularity(recognize_granularity);
		param.setImageFile(new File(realPath));
		// Both listener branches report through recognizeGeneralbaseCallBack, so the script sees
		// one response format for every recognition type.
		OCR.getInstance(mContext).recognizeGeneral(param, new OnResultListener<GeneralResult>() {
			
			@Override
			public void onResult(GeneralResult result) {
				String responseString = result.getJsonRes();
				recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);	
			}
			
			@Override
			public void onError(OCRError error) {
				recognizeGeneralbaseCallBack(moduleContext, false, null, error);
				
			}
		});
	}
	
	/**
	 * Builds the same GeneralParams as recognizeGeneral, but sends them to the SDK's
	 * recognizeAccurate.
	 */
	private void recognizeGeneralAndAccurate(boolean detectDirection, String realPath, final UZModuleContext moduleContext, String recognize_granularity, boolean vertexes_location) {
		GeneralParams param = new GeneralParams();
		param.setDetectDirection(detectDirection);
		param.setVertexesLocation(vertexes_location);
		param.setRecognizeGranularity(recognize_granularity);
		param.setImageFile(new File(realPath));
		OCR.getInstance(mContext).recognizeAccurate(param, new OnResultListener<GeneralResult>() {
			
			@Override
			public void onResult(GeneralResult result) {
				String responseString = result.getJsonRes();
				recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);		
			}
			
			@Override
			public void onError(OCRError error) {
				recognizeGeneralbaseCallBack(moduleContext, false, null, error);
				
			}
		});
		
	}
	
	/**
	 * Sets only direction detection and the image file; no language settings are applied for the
	 * enhanced service.
	 */
	private void recognizeGeneralEnhanced(boolean detectDirection, String realPath, final UZModuleContext moduleContext) {
		GeneralBasicParams param = new GeneralBasicParams();
		param.setDetectDirection(detectDirection);
		param.setImageFile(new File(realPath));
		OCR.getInstance(mContext).recognizeGeneralEnhanced(param, new OnResultListener<GeneralResult>() {
			
			@Override
			public void onResult(GeneralResult result) {
				String responseString = result.getJsonRes();
				recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);		
				
			}
			
			@Override
			public void onError(OCRError error) {
				recognizeGeneralbaseCallBack(moduleContext, false, null, error);
				
			}
		});
	}
	
	/**
	 * No language type is sent for web images.
	 */
	private void recognizeWebimage(boolean detectDirection, String realPath, final UZModuleContext moduleContext, boolean detectLanguage) {
		// Direction detection and language detection are the only flags set next to the image
		// file.
		GeneralBasicParams param = new GeneralBasicParams();
		param.setDetectDirection(detectDirection);
		param.setImageFile(new File(realPath));
		param.setDetectLanguage(detectLanguage);
		OCR.getInstance(mContext).recognizeWebimage(param, new OnResultListener<GeneralResult>() {
			
			@Override
			public void onResult(GeneralResult result) {
				String responseString = result.getJsonRes();
				recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);		
				
			}
			
			@Override
			public void onError(OCRError error) {
				recognizeGeneralbaseCallBack(moduleContext, false, null, error);
				
			}
		});
		
	}
	
	/**
	 * BankCardParams carries just the image file; the typed BankCardResult is reduced to its raw
	 * JSON like every other result.
	 */
	private void recognizeBankCard(String realPath, final UZModuleContext moduleContext) {
		BankCardParams param = new BankCardParams();
		param.setImageFile(new File(realPath));
		OCR.getInstance(mContext).recognizeBankCard(param, new OnResultListener<BankCardResult>() {
			
			@Override
			public void onResult(BankCardResult result) {
				String responseString = result.getJsonRes();
				recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);		
				
			}
			
			@Override
			public void onError(OCRError error) {
				recognizeGeneralbaseCallBack(moduleContext, false, null, error);
				
			}
		});
		
	}
	
	/**
	 * Builds IDCardParams from the image, the direction flag, the card side and an image quality
	 * value derived from the accuracy word.
	 */
	private void recognizeIDCard(boolean detectDirection, String realPath, final UZModuleContext moduleContext, boolean isFront, String accuracy) {
		IDCardParams param = new IDCardParams();
		param.setImageFile(new File(realPath));
		// 设置方向检测
		param.setDetectDirection(detectDirection);
		// 设置身份证正反面
		if(isFront){
			param.setIdCardSide("front");
		}else{
			param.setIdCardSide("back");
		}
		// Starts at 20 so unknown words fall back to it: auto gives 20, normal 40, high 60, and
		// any other value such as medium stays at 20, the same as auto. The matching is
		// case-sensitive, so High also gives 20.
		int accuracytemp = 20;
		if(accuracy.equals("auto")){
			accuracytemp = 20;
		}else if(accuracy.equals("normal")){
			accuracytemp = 40;
		}else if(accuracy.equals("high")){
			accuracytemp = 60;
		}
		// 设置图像压缩质量
		param.setImageQuality(accuracytemp);	
			
		// Only the JSON text of IDCardResult is used, so any typed fields the SDK parses are not
		// read here.
		OCR.getInstance(mContext).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
			
			@Override
			public void onResult(IDCardResult result) {
				String responseString = result.getJsonRes();
				recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);		
				
			}
			
			@Override
			public void onError(OCRError error) {
				recognizeGeneralbaseCallBack(moduleContext, false, null, error);
				
			}
		});
		
	}
	
	/**
	 * Uses the generic OcrRequestParams, so the direction flag is put in by its request key
	 * detect_direction as a boolean value.
	 */
	private void recognizeVehicleLicense(boolean detectDirection, String realPath, final UZModuleContext moduleContext) {
		OcrRequestParams param = new OcrRequestParams();
		param.setImageFile(new File(realPath));
		param.putParam("detect_direction", detectDirection);
		OCR.getInstance(mContext).recognizeVehicleLicense(param, new OnResultListener<OcrResponseResult>() {
			
			
	
			@Override
			public void onResult(OcrResponseResult result) {
				String responseString = result.getJsonRes();
				recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);		
				
			}
			
			@Override
			public void onError(OCRError error) {
				recognizeGeneralbaseCallBack(moduleContext, false, null, error);
				
			}
		});
		
		
	}
	
	/**
	 * Built the same way as recognizeVehicleLicense, including the boolean detect_direction
	 * parameter, but calls recognizeDrivingLicense.
	 */
	private void recognizeDrivingLicense(boolean detectDirection, String realPath, final UZModuleContext moduleContext) {
		
		OcrRequestParams param = new OcrRequestParams();
		param.setImageFile(new File(realPath));
		param.putParam("detect_direction", detectDirection);
		OCR.getInstance(mContext).recognizeDrivingLicense(param, new OnResultListener<OcrResponseResult>() {
			
			
			
			@Override
			public void onResult(OcrResponseResult result) {
				String responseString = result.getJsonRes();
				recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);		
				
			}
			
			@Override
			public void onError(OCRError error) {
				recognizeGeneralbaseCallBack(moduleContext, false, null, error);
				
			}
		});
		
	}
	
	/**
	 * Sends only the image file; no request keys are added.
	 */
	private void recognizeLicensePlate(String realPath, final UZModuleContext moduleContext) {
		
		OcrRequestParams param = new OcrRequestParams();
		param.setImageFile(new File(realPath));
		OCR.getInstance(mContext).recognizeLicensePlate(param, new OnResultListener<OcrResponseResult>() {

			@Override
			public void onResult(OcrResponseResult result) {
				String responseString = result.getJsonRes();
				recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);		
			}
			
			@Override
			public void onError(OCRError error) {
				recognizeGeneralbaseCallBack(moduleContext, false, null, error);
				
			}
		});
		
		
	}
	
	/**
	 * Sends only the image file; no request keys are added.
	 */
	private void recognizeBusinessLicense(String realPath, final UZModuleContext moduleContext) {
		
		OcrRequestParams param = new OcrRequestParams();
		param.setImageFile(new File(realPath));
		OCR.getInstance(mContext).recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {
			
			
	
			@Override
			public void onResult(OcrResponseResult result) {
				String responseString = result.getJsonRes();
				recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);		
				
			}
			
			@Override
			public void onError(OCRError error) {
				recognizeGeneralbaseCallBack(moduleContext, false, null, error);
				
			}
		});
		
		
	}
	
	/**
	 * Unlike the licence helpers, direction detection is not a caller choice here.
	 */
	private void recognizeReceipt(String realPath, final UZModuleContext moduleContext) {
		
		OcrRequestParams param = new OcrRequestParams();
		param.setImageFile(new File(realPath));
		// The value is the string true, not a boolean, and it is sent on every receipt request.
		param.putParam("detect_direction", "true");
		OCR.getInstance(mContext).recognizeReceipt(param, new OnResultListener<OcrResponseResult>() {
			
			@Override
			public void onResult(OcrResponseResult result) {
				String responseString = result.getJsonRes();
				recognizeGeneralbaseCallBack(moduleContext, true, responseString, null);		
			}
			
			@Override
			public void onError(OCRError error) {
				recognizeGeneralbaseCallBack(moduleContext, false, null, error);
				
			}
		});
		
		
	}
	
	// 获取授权
	private void initAccessToken(final UZModuleContext moduleContext,
			String appKey, String appSecret) {

		// The SDK call takes the listener first, then the context, key and secret. The outcome
		// arrives asynchronously in one of the two listener methods below.
		OCR.getInstance(mContext).initAccessTokenWithAkSk(
				new OnResultListener<AccessToken>() {

					@Override
					public void onResult(AccessToken result) {
						// Only the token string is kept from AccessToken and passed on as the
						// message.
						String token = result.getAccessToken();
						initCallBack(moduleContext, true, token, null);
					}

					@Override
					public void onError(OCRError error) {

						// On failure the OCRError is passed through so initCallBack can copy its
						// code and description.
						initCallBack(moduleContext, false, null, error);

					}

				}, mContext, appKey, appSecret);

	}

	// 初始化回调函数
	private void initCallBack(UZModuleContext moduleContext, boolean state,
			String msg, OCRError error) {
		// A success returns state true and the token. A failure returns state false plus errCode
		// and errDesc; with a null error only state false is sent.
		JSONObject ret = new JSONObject();
		try {
			ret.put("state", state);
			if (state) {
				ret.put("token", msg);
			} else {
				if (error != null) {
					ret.put("errCode", error.getErrorCode());
					ret.put("errDesc", error.getMessage());
				}
			}
			// The result goes back through success even when state is false, so the script tells
			// the cases apart by the state field.
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			// If building the JSON fails, the stack trace is printed and no callback is sent.
			e.printStackTrace();
		}

	}
	
	/**
	 * Shared by every recognition helper. On success ret is parsed from msg and err stays an empty
	 * object; on failure ret is empty and err holds errCode and errDesc from the OCRError. Both
	 * objects go to moduleContext.error with false as the last argument.
	 */
	public void recognizeGeneralbaseCallBack(UZModuleContext moduleContext, boolean state, String msg, OCRError error) {
		try {
			JSONObject ret;
			JSONObject err=new JSONObject();
			if (!state) {
				ret=new JSONObject();
				if (error != null) {
					err.put("errCode", error.getErrorCode());
					err.put("errDesc", error.getMessage());
					// Writes the error code followed directly by the message to the Android error
					// log under a fixed tag.
					Log.e("哈哈",""+ error.getErrorCode()+error.getMessage());
				}
			} else {
				// If msg is not valid JSON, the JSONException is caught below, and the script
				// receives no callback for this request.
				ret = new JSONObject(msg);
			}
			// On success err is an empty JSONObject, not null, and with a null error on failure
			// both objects are empty.
			moduleContext.error(ret, err, false);
		} catch (JSONException e) {
			// A parse failure is only printed; nothing is returned to the caller.
			e.printStackTrace();
		}

	}

}
