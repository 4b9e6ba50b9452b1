package it.torriro.jdigitalsign.main2.sign;

import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.utils.LocalizedException;

/**
 * Questa interfaccia si introduce per disaccoppiare il Signer volutamente non Gui dalla necessit di
 * configurare avanzato tale operazione viene fatta da opportuno oggetto che implementa questa
 * interfaccia, che deve essere inizializzato con il Signer.
 */
public interface SignerConfigurator {
  /**
   * Writes the chosen options into the signer's params. Dialog implementations throw
   * CancelException when closed without OK.
   */
  void configure(Signer signer, SignerConfiguratorParams confParams) throws LocalizedException;

  /**
   * Releases any held resources.
   */
  void finish();
}
