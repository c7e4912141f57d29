/*
 * Thin helpers over the java-ipfs-api client that build a client from a multiaddr or from a host
 * and port, add one file, and fetch a file's whole content by base58 hash.
 */
package bratenor;

import io.ipfs.api.IPFS;
import io.ipfs.api.MerkleNode;
import io.ipfs.api.NamedStreamable;
import io.ipfs.multihash.Multihash;

import java.io.File;
import java.io.IOException;

public class IpfsUtil {

	public static IPFS newIpfs(String multiaddr) {
		return new IPFS(multiaddr);
	}
	public static IPFS newIpfs(String host,int port) {
		return new IPFS(host,port);
	}
	
	public static MerkleNode  uploadFile(IPFS ipfs,File file) throws IOException {
		NamedStreamable.FileWrapper fileWrapper = new NamedStreamable.FileWrapper(file);
		// add returns a list of nodes, and the first entry is taken as the uploaded file.
		return ipfs.add(fileWrapper).get(0);
	}
	public static byte[] getFile(IPFS ipfs,String hash) throws IOException {
		// fromBase58 throws on text that is not valid base58.
		Multihash filePointer = Multihash.fromBase58(hash);
		return ipfs.cat(filePointer);
		}
	}
