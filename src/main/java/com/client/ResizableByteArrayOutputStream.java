package com.client;

import java.io.ByteArrayOutputStream;

class ResizableByteArrayOutputStream extends ByteArrayOutputStream {
		public void resize(int paramInt) {
			// Moves the write position; later size() and toByteArray() cover only the first
			// paramInt bytes.
			super.count = paramInt;
		}

	}
