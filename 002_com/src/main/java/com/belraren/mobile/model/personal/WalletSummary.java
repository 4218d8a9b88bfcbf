/*
 * Holds a wallet's enabled flag, description, whole gold balance as a long, and cash balances and
 * totals as doubles.
 */
package com.belraren.mobile.model.personal;

public class WalletSummary {
    public boolean enable;
    public String description;
    public long balance_gold;
    public double balance_cash;
    public double expire_cash;

    public double total_cash_withdraw;
    public double total_gold_today;
    public double total_income_yesterday;
}
