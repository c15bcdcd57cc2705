/*
 * Tests BranchWrapper against the Branch SDK, which has no key here. Each case starts a game and
 * reads the engine calls prefixed "BranchWrapper."; INIT and URL build the expected signal names.
 * make() builds a class through its no-argument constructor to reach BranchWrapper's anonymous
 * init listener and Branch's BranchLinkData.
 */
package net.syvevo.gofa.branch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.PrefHelper;

import java.lang.reflect.*;
import java.util.*;

import net.syvevo.gofa.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BranchWrapperTest
{
	private static final String INIT = "BranchWrapper.processedInputParamsErrorSignal(BranchReferralInitListener::onInitFinished() -> Error: ";
	private static final String URL = "BranchWrapper.urlGenerated";

	private static Object make(String cls) throws Exception
	{
		Constructor<?> c = Class.forName(cls).getDeclaredConstructor();
		// Lets make() call constructors that are not public.
		c.setAccessible(true);
		return c.newInstance();
	}

	@Test
	public void startOpensTheSessionWithTheLinkDataAndHandsOnTheError() throws Exception
	{
		MainActivity game = Game.start(Game.intent().setData(Uri.parse("gofa://fleet/42?link_click_id=click7"))).get();
		// The link_click_id query value of the launch URI is stored in Branch's preferences as the
		// link click identifier.
		assertEquals("click7", PrefHelper.getInstance(game).getLinkClickIdentifier());
		// Branch's own error, as it has no key here: the only call
		assertEquals(List.of(Engine.calls(INIT + "Trouble initializing Branch.").get(0)), Engine.calls("BranchWrapper."));
	}

	@Test
	public void referringParamsNeedBothIds() throws Exception
	{
		Game.start();
		Engine.clear();
		// the listener that Branch answers
		Branch.BranchReferralInitListener answer = (Branch.BranchReferralInitListener) make(BranchWrapper.class.getName() + "$1");
		for (String params : new String[] {"{userId:5, worldId:'7', x:1}", "{userId:5}", "{worldId:7}", "{x:1}", "{userId:'u', worldId:7}"})
		{
			// Traced: the first params give processedInputParamsSignal(5, 7), with the quoted 7
			// read as a number and x ignored. A missing worldId or userId each gives its own
			// error, params with neither id give no call, since five inputs yield four calls, and
			// a userId of u gives the JSON conversion error.
			answer.onInitFinished(new JSONObject(params), null);
		}
		assertEquals(List.of("BranchWrapper.processedInputParamsSignal(5, 7)", INIT + "WorldId missing!)", INIT + "UserId missing!)",
				INIT + "Value u at userId of type java.lang.String cannot be converted to int)"), Engine.calls("BranchWrapper."));
	}

	@Test
	public void generateUrlHandsOnTheIdsUrlOrTheError() throws Exception
	{
		Game.start();
		Engine.clear();
		BranchWrapper.generateUrl(5, 7);
		// The URL result is reported from the main looper, so it is idled before the calls are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		String error = URL + "ErrorSignal(Branch.BranchLinkCreateListener::onLinkCreate() -> Error: Trouble creating a URL.";
		assertEquals(List.of(Engine.calls(error).get(0)), Engine.calls("BranchWrapper."));

		// Branch answers from its cache the link it made before for the same parameters
		Engine.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		Object link = make("io.branch.referral.BranchLinkData");
		Method params = link.getClass().getDeclaredMethod("putParams", String.class);
		params.setAccessible(true);
		// The same userId, worldId and source that generateUrl(5, 7) sends, so this entry in
		// Branch's private link cache matches the request and its URL comes back without a network
		// call.
		params.invoke(link, "{\"userId\":5,\"worldId\":7,\"source\":\"android\"}");
		Field cache = Branch.class.getDeclaredField("linkCache_");
		cache.setAccessible(true);
		((Map<Object, String>) cache.get(Branch.getInstance())).put(link, "https://bnc.lt/l/5-7");
		BranchWrapper.generateUrl(5, 7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(URL + "Signal(https://bnc.lt/l/5-7)"), Engine.calls("BranchWrapper."));
	}
}
