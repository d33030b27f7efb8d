/*
 * Walks through the feedback screen opened from the more panel in three stages that share one
 * activity and one text box. An empty submit only toasts a prompt. A submit with the stub server
 * stopped toasts a failure and leaves MiscStub.FEEDBACKS empty. Two quick presses then send
 * exactly one post, return to the map layout, and post the text with the os, app type, version,
 * model and platform fields.
 */
package com.evrovan.map.android.maps.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.EditText;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.MiscStub;
import stubserver.StubServer;

/** Feedback (FeedBack, opened from the more panel): empty text, a failed send, a send to the stub. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	@Test
	public void feedbackSentEmptyPromptedFailureToasted() throws Exception {
		// The static list keeps posts from earlier tests, so it is cleared for the size checks
		// below.
		MiscStub.FEEDBACKS.clear();
		MainActivity a = SettingAboutViewTest.openFromMore(R.id.SuggestLayout);
		EditText text = (EditText) a.findViewById(R.feedback.FeedbackText);
		assertSame(text, SettingAboutViewTest.top(a).findViewById(R.feedback.FeedbackText));
		a.findViewById(R.feedback.submit_button).performClick();
		assertTrue(ShadowToast.showedToast(a.getString(R.string.please_input_feedback)));

		text.setText("公交换乘很好用");
		// The server is stopped so the send fails; finally restarts it even if the wait throws.
		StubServer.stop();
		try {
			a.findViewById(R.feedback.submit_button).performClick();
			StartMap.until(() -> ShadowToast.showedToast(a.getString(R.string.post_failed)));
		} finally {
			StubServer.start();
		}
		assertTrue(ShadowToast.showedToast(a.getString(R.string.post_failed)));
		assertTrue(MiscStub.FEEDBACKS.isEmpty());

		// a second press while the first is sending posts nothing more
		a.findViewById(R.feedback.submit_button).performClick();
		// The second press comes before any time passes, while the first send is pending; the
		// count of 1 below shows only one post went out.
		a.findViewById(R.feedback.submit_button).performClick();
		StartMap.until(() -> ShadowToast.showedToast(a.getString(R.string.post_success)));
		StartMap.run(1000);
		assertTrue(ShadowToast.showedToast(a.getString(R.string.post_success)));
		assertEquals(1, MiscStub.FEEDBACKS.size());
		assertSame(a.mapLayout, SettingAboutViewTest.top(a));
		Map<String, String> sent = MiscStub.FEEDBACKS.get(0);
		assertEquals("公交换乘很好用", sent.get("feedback"));
		assertEquals("Android", sent.get("os"));
		assertEquals("pad", sent.get("apptype"));
		assertEquals("1", sent.get("version"));
		assertEquals(Build.MODEL, sent.get("model"));
		assertEquals(Build.VERSION.RELEASE, sent.get("platform"));
	}
}
