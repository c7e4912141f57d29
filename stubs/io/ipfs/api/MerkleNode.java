// Stand-in for the IPFS Java HTTP client's MerkleNode: only the hash this library reads.
package io.ipfs.api;

import io.ipfs.multihash.Multihash;

public class MerkleNode {

	public final Multihash hash;

	public MerkleNode(Multihash hash) {
		this.hash = hash;
	}
}
