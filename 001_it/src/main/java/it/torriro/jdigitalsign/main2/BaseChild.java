/*
 * Contract for panels hosted by a multipanel dialog: they are created with an owner, validated,
 * then saved.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

public interface BaseChild {

	void create(ServiceFactory sf, BaseOwner parent);

	void validateData() throws ValidateException, LocalizedException;

	void save();

}
