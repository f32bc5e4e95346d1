package com.brinofen.langyi.core;

/**
 * 账户类型
 */
public enum AccountType {
	// 主账户
	Main_Account,
	// 子账户
	Sub_Account;
}
