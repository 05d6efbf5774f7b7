/*
 * Tests UzBaiDuOcrRecongnizer against the OCR stub, which returns the token, the image size and
 * the parameters it received. That lets the tests check what each recognizer sent. Native graphics
 * mode makes Bitmap.compress write a real PNG that the stub can decode. Each reply is stored as a
 * [ret, err] pair, and reply insists on exactly one pair since it was last emptied.
 */
package com.quadatec.baiduocrrecognizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UzBaiDuOcrRecongnizerTest {

	private final List<JSONObject[]> replies = new ArrayList<>();
	private UzBaiDuOcrRecongnizer ocr;

	@Before
	public void setUp() {
		ocr = new UzBaiDuOcrRecongnizer(new UZWebView(Robolectric.setupActivity(EntranceActivity.class)));
	}

	private UZModuleContext call(String args) throws Exception {
		return new UZModuleContext(args, (ret, err, keep) -> {
			// Every reply must be final, with keep false.
			assertFalse(keep);
			replies.add(new JSONObject[] {ret, err});
		});
	}

	/** The one reply since the last call: ret, with err {} on success. */
	private JSONObject reply(boolean ok) {
		assertEquals(1, replies.size());
		JSONObject[] r = replies.remove(0);
		// On success err is an empty object and ret is not empty; a failure is the reverse.
		assertEquals(ok, r[1].length() == 0);
		assertEquals(ok, r[0].length() > 0);
		return ok ? r[0] : r[1];
	}

	private void init() throws Exception {
		ocr.jsmethod_init(call("{\"appKey\":\"k\",\"appSecret\":\"s\"}"));
		// Clears init's reply, whose err is null rather than an empty object, so reply sees only
		// what follows.
		replies.clear();
	}

	@Test
	public void initGivesTheTokenAndAnEmptyKeyOrSecretOnlyToasts() throws Exception {
		ocr.jsmethod_init(call("{\"appKey\":\"k\",\"appSecret\":\"s\"}"));
		assertEquals(1, replies.size());
		assertTrue(replies.get(0)[0].getBoolean("state"));
		// 64 characters is the hex form of a 32-byte SHA-256 digest.
		assertEquals(64, replies.get(0)[0].getString("token").length());
		assertNull(replies.get(0)[1]);
		replies.clear();
		ocr.jsmethod_init(call("{\"appSecret\":\"s\"}"));
		assertEquals("appKey为空", ShadowToast.getTextOfLatestToast());
		ocr.jsmethod_init(call("{\"appKey\":\"k\",\"appSecret\":\"\"}"));
		assertEquals("appSecret为空", ShadowToast.getTextOfLatestToast());
		// An empty key or secret gives only a toast and no reply.
		assertTrue(replies.isEmpty());
	}

	@Test
	public void everyRecognizerAnswersWithTheServiceJsonOfWhatItSent() throws Exception {
		init();
		File image = new File(ocr.context().getFilesDir(), "card.png");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int n = 0;
		for (Method m : UzBaiDuOcrRecongnizer.class.getMethods()) {
			// Picks up each public jsmethod_recognize method found by reflection.
			if (!m.getName().startsWith("jsmethod_recognize")) continue;
			// Dropping the 9 characters of "jsmethod_" turns jsmethod_recognizeIDCard into
			// recognizeIDCard.
			String name = m.getName().substring(9);
			n++;
			m.invoke(ocr, call("{\"path\":\"fs://card.png\",\"DetectDirection\":true,\"isFront\":false,\"accuracy\":\"high\"}"));
			JSONObject ret = reply(true);
			// The module's recognizeGeneralbase calls the SDK's recognizeGeneralBasic. Every other
			// recognizer keeps its name.
			assertEquals(name.equals("recognizeGeneralbase") ? "recognizeGeneralBasic" : name, ret.getString("recognizer"));
			assertEquals(40, ret.getJSONObject("image").getInt("width"));
			assertEquals(30, ret.getJSONObject("image").getInt("height"));
			JSONObject sent = ret.getJSONObject("params");
			// With isFront false, only recognizeIDCard sends id_card_side back, along with
			// image_quality 60.
			String side = name.equals("recognizeIDCard") ? "back" : null;
			assertEquals(side, sent.optString("id_card_side", null));
			assertEquals(side == null ? null : "60", sent.optString("image_quality", null));
			// Only recognizeVatInvoice passes accuracy through.
			assertEquals(name.equals("recognizeVatInvoice") ? "high" : null, sent.optString("accuracy", null));
			if (name.matches(".*(General|Accurate|Webimage|IDCard|Vehicle|Driving|Receipt).*")) {
				assertEquals(name, "true", sent.getString("detect_direction"));
			}
			if (name.matches("recognize(Generalbase|AccurateBasic)")) {
				assertEquals("CHN_ENG", sent.getString("language_type"));
			}
		}
		// The module exposes 14 recognizers.
		assertEquals(14, n);
	}

	@Test
	public void unreadableWidgetAndEmptyPaths() throws Exception {
		init();
		ocr.jsmethod_recognizeIDCard(call("{\"path\":\"fs://none.png\"}"));
		JSONObject err = reply(false);
		// A missing file fails with a nonzero code and an errDesc that names the file.
		assertTrue(err.getInt("errCode") != 0);
		assertTrue(err.getString("errDesc").contains("none.png"));
		ocr.jsmethod_recognizeGeneralbase(call("{\"path\":\"widget://image/ocr.png\"}"));
		assertEquals(64, reply(true).getJSONObject("image").getInt("width"));
		ocr.jsmethod_recognizeBankCard(call("{\"path\":\"widget://image/none.png\"}"));
		// A widget image that does not exist fails.
		reply(false);
		ocr.jsmethod_recognizeReceipt(call("{\"path\":\"\"}"));
		// An empty path only shows a toast.
		assertEquals("传入路径不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(replies.isEmpty());
	}
}
