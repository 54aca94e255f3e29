/*
 * Stand-in for the nucleus5 library (no registry serves it): only the types this app uses.
 */
package nucleus5.factory;

import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import nucleus5.presenter.Presenter;

/** Names the presenter class a view creates through {@link ReflectionPresenterFactory}. */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresPresenter {
    Class<? extends Presenter> value();
}
