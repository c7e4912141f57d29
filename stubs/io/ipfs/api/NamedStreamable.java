// Stand-in for the IPFS Java HTTP client's NamedStreamable: a named content that IPFS.add uploads.
package io.ipfs.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public interface NamedStreamable {

	String getName();

	InputStream getInputStream() throws IOException;

	class FileWrapper implements NamedStreamable {

		private final File source;

		public FileWrapper(File source) {
			this.source = source;
		}

		public String getName() {
			return source.getName();
		}

		public InputStream getInputStream() throws IOException {
			return new FileInputStream(source);
		}
	}
}
