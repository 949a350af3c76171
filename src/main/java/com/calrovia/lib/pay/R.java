package com.calrovia.lib.pay;

public final class R {
	private R() {
	}

	public static final class string {
		private string() {
		}

		public static final int app_name = 0x7f0f002b;

		public static final int pay_cancelled = 0x7f0f0330;
		public static final int pay_succeed = 0x7f0f0331;

		public static final int wx_no_installed = 0x7f0f0451;
	}
}
