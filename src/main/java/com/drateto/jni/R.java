package com.drateto.jni;

public final class R {
	public static final class string {
		private string() {
		}

		public final static int app_name = 2131689533;
		public final static int so_name;
		public final static int so_ver;

		static {

			so_name = 2131689974;
			so_ver = 2131689978;
		}
	}

	private R() {
	}
}
