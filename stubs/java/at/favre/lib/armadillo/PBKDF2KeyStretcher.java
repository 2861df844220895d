/*
 * Stand-in for the Armadillo library's PBKDF2 key stretching function: the stand-in Armadillo
 * stores values without encryption, so this only stands where CredentialStore names it.
 */
package at.favre.lib.armadillo;

public class PBKDF2KeyStretcher {
}
