/*
 * Commands fall into four groups: transaction steps (Transaction…), data queries (Get…), the
 * language setting, and cashier verification, login, logout and operations.
 */
package unnamed;

/**
 * Komendy API inSCO (kasa samoobslugowa), nazwy jak w protokole.
 */
public enum ApiCommand {
	TransactionOpen,
	TransactionAddItem,
	TransactionRemoveItem,
	TransactionChangeItemQuantity,
	TransactionTaxId,
	TransactionTaxIdClear,
	TransactionAddItemDiscount,
	TransactionAddDiscount,
	TransactionAddCustomer,
	TransactionSummary,
	TransactionCancel,
	TransactionPayment,
	TransactionClose,
	TransactionState,
	GetWeight,
	GetGroups,
	GetProducts,
	GetConfigPOS,
	GetCashierOperations,
	GetPayments,
	Language,
	CashierVerify,
	CashierLogin,
	CashierLogout,
	CashierOperation
}
