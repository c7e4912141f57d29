package bratenor;

import io.ipfs.api.IPFS;
import io.ipfs.api.MerkleNode;
import io.ipfs.api.NamedStreamable;
import io.ipfs.multihash.Multihash;

import java.io.File;
import java.io.IOException;

public class IpfsUtil {

	public static IPFS newIpfs(String multiaddr) {
		IPFS ipfs = new IPFS(multiaddr);
		return ipfs;
	}
	public static IPFS newIpfs(String host,int port) {
		IPFS ipfs = new IPFS(host,port);
		return ipfs;
	}
	
	public static MerkleNode  uploadFile(IPFS ipfs,File file) throws IOException {
		NamedStreamable.FileWrapper fileWrapper = new NamedStreamable.FileWrapper(file);
		MerkleNode addResult = ipfs.add(fileWrapper).get(0);
		return addResult;
	}
	public static byte[] getFile(IPFS ipfs,String hash) throws IOException {
		Multihash filePointer = Multihash.fromBase58(hash);
		byte[] fileContents = ipfs.cat(filePointer);
		return fileContents;
		}
	}
