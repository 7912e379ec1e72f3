// Stand-in of Vault's Economy, for the stand-in server in stubs/: balances by player name.
package net.milkbowl.vault.economy;

public interface Economy {
    double getBalance(String playerName);

    void withdrawPlayer(String playerName, double amount);

    void depositPlayer(String playerName, double amount);
}
