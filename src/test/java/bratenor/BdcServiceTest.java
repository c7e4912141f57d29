package bratenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.BdcStandIn;

public class BdcServiceTest {

	private static BdcStandIn standIn;
	private static String url;
	private static int port;
	private static File file;
	private static byte[] content = new byte[256];

	@BeforeClass
	public static void start() throws Exception {
		standIn = new BdcStandIn(0, "id", "key");
		url = standIn.getBaseUrl();
		port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
		for (int i = 0; i < content.length; i++) {
			// The cast wraps 128..255 to negative bytes, so the file holds every byte value once
			// and any charset mangling in upload or download breaks the array comparison.
			content[i] = (byte) i;
		}
		file = File.createTempFile("bdc", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), content);
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	private static BdcService service(String appKey) {
		BdcService service = new BdcService(url + "/chain/", url + "/token", "id", appKey, "channel", "network");
		service.getConfigBean().setIpfsSetUrl(url + "/ipfsSet");
		return service;
	}

	private static BdcService.Chain chain() {
		BdcService service = service("key");
		return service.getChain(service.getToken());
	}

	private static JSONObject data(String answer) {
		JSONObject json = JSON.parseObject(answer);
		assertEquals(answer, "SUCCESS", json.getString("return_code"));
		return json.getJSONObject("return_data");
	}

	private static byte[] bytes(InputStream in) throws Exception {
		byte[] read = new byte[in.available()];
		in.read(read);
		return read;
	}

	@Test
	public void getToken() {
		assertNotNull(service("key").getToken());
		assertNull(service("wrong").getToken());
		assertNull(service("").getToken());
	}

	@Test
	public void createUpdateGetAndGetAll() throws Exception {
		BdcService.Chain chain = chain();
		assertEquals("a", data(chain.create("crud", "{\"id\":\"1\",\"name\":\"a\"}", false)).getString("name"));
		assertEquals("b", data(chain.update("crud", "{\"id\":\"1\",\"name\":\"b\"}", true)).getString("name"));
		assertEquals("b", data(chain.get("crud", "1")).getString("name"));
		chain.create("crud", "{\"id\":\"2\"}", true);
		JSONArray all = JSON.parseObject(chain.getAll("crud")).getJSONArray("return_data");
		assertEquals(2, all.size());
		assertEquals("b", all.getJSONObject(0).getString("name"));
	}

	@Test
	public void createWithFileThenDownloadByRecord() throws Exception {
		BdcService service = service("key");
		BdcService.Chain chain = service.getChain(service.getToken());
		data(chain.createWithFile("files", "{\"id\":\"f\"}", file, false));
		assertEquals("127.0.0.1", service.getConfigBean().getIpfsIp());
		assertEquals(port, service.getConfigBean().getIpfsPort());
		assertArrayEquals(content, bytes(chain.downloadFile("files", "f")));
	}

	@Test
	public void updateWithFileThenDownloadByHash() throws Exception {
		BdcService.Chain chain = chain();
		chain.create("files2", "{\"id\":\"u\"}", false);
		String hash = data(chain.updateWithFile("files2", "{\"id\":\"u\"}", file, false)).getString("ipfsHash");
		// The record read back must carry the same ipfsHash that the update returned.
		assertEquals(hash, data(chain.get("files2", "u")).getString("ipfsHash"));
		assertArrayEquals(content, bytes(chain.downloadFile(hash)));
	}

	@Test
	public void ipfsUtilUploadAndFetch() throws Exception {
		// Both IpfsUtil factory forms are exercised: the multiaddr string and the host plus port.
		String hash = IpfsUtil.uploadFile(IpfsUtil.newIpfs("/ip4/127.0.0.1/tcp/" + port), file).hash.toString();
		assertArrayEquals(content, IpfsUtil.getFile(IpfsUtil.newIpfs("127.0.0.1", port), hash));
	}

	@Test
	public void errorPaths() throws Exception {
		// Port 1 has no listener. The first two checks expect errors for an empty interface name
		// and for an empty JSON string.
		BdcService.Chain unreachable = new BdcService("http://127.0.0.1:1/", "", "id", "key", "c", "n").getChain("t");
		expect("接口为空", () -> unreachable.create("", "{}", false));
		expect("update失败接口为空", () -> unreachable.update("crud", "", false));
		assertEquals("FAIL", JSON.parseObject(service("key").getChain("bad").get("crud", "1")).getString("return_code"));
		BdcService.Chain chain = chain();
		chain.create("plain", "{\"id\":\"p\"}", false);
		// The plain record has no ipfsHash, and missing is no stored id, so each download must
		// throw its own message.
		expect("downloadFile hash为空", () -> chain.downloadFile("plain", "p"));
		expect("downloadFile失败", () -> chain.downloadFile("plain", "missing"));
		BdcService noIpfs = service("key");
		// The /token answer has no return_data, so loading IPFS settings from it must fail.
		noIpfs.getConfigBean().setIpfsSetUrl(url + "/token");
		expect("ipfs异常信息", noIpfs::loadIpfsSet);
		expect("/api/v0/cat", () -> chain.downloadFile("QmUnknown"));
	}

	private interface Call {
		void run() throws Exception;
	}

	private static void expect(String message, Call call) {
		try {
			call.run();
			// fail throws an AssertionError, which is not an Exception, so it escapes the catch
			// below and the test fails.
			fail("no exception, expected " + message);
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
