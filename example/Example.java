/*
 * Command-line walk-through of the chain client, built from one base URL taken from the first
 * argument. It fetches a token and then creates, updates, reads and lists records under the order
 * interface. It also attaches the second argument's file to a second record and prints the
 * downloaded file back as text.
 */
import bratenor.BdcService;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

// Usage: Example <service base URL, such as http://127.0.0.1:8080> <file to attach>
public class Example {

	public static void main(String[] args) throws Exception {
		BdcService service = new BdcService(args[0] + "/chain/", args[0] + "/token", "appId", "appKey", "channel", "network");
		service.getConfigBean().setIpfsSetUrl(args[0] + "/ipfsSet");
		String token = service.getToken();
		System.out.println("token: " + token);
		BdcService.Chain chain = service.getChain(token);
		System.out.println("create: " + chain.create("order", "{\"id\":\"1\",\"name\":\"first\"}", false));
		System.out.println("update: " + chain.update("order", "{\"id\":\"1\",\"name\":\"changed\"}", false));
		System.out.println("get: " + chain.get("order", "1"));
		// args[1] must name a readable file, because its bytes are the ones printed back on the
		// last line.
		System.out.println("createWithFile: " + chain.createWithFile("order", "{\"id\":\"2\",\"name\":\"with file\"}", new File(args[1]), false));
		System.out.println("getAll: " + chain.getAll("order"));
		InputStream file = chain.downloadFile("order", "2");
		// The \\A delimiter makes next() return the whole stream as one token, and an empty
		// download makes next() throw NoSuchElementException.
		System.out.println("file: " + new Scanner(file, "UTF-8").useDelimiter("\\A").next());
	}
}
