// Stand-in of Vault's Chat, for the stand-in server in stubs/: AuctionChest only names the type.
package net.milkbowl.vault.chat;

public abstract class Chat {
}
