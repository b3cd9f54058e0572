package com.client;

import java.io.ByteArrayOutputStream;

class ResizableByteArrayOutputStream extends ByteArrayOutputStream {
		public void resize(int size) {
			// Moves the write position; later size() and toByteArray() cover only the first
			// size bytes.
			super.count = size;
		}

	}
