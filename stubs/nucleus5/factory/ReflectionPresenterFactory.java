/*
 * Stand-in for the nucleus5 library (no registry serves it): only the types this app uses.
 */
package nucleus5.factory;

import nucleus5.presenter.Presenter;

/** Creates the presenter that a view class names with {@link RequiresPresenter}. */
public class ReflectionPresenterFactory<P extends Presenter> {
    private final Class<P> presenterClass;

    public ReflectionPresenterFactory(Class<P> presenterClass) {
        this.presenterClass = presenterClass;
    }

    /** Null when the view class has no {@link RequiresPresenter}. */
    @SuppressWarnings("unchecked")
    public static <P extends Presenter> ReflectionPresenterFactory<P> fromViewClass(Class<?> viewClass) {
        RequiresPresenter annotation = viewClass.getAnnotation(RequiresPresenter.class);
        return annotation == null ? null : new ReflectionPresenterFactory<>((Class<P>) annotation.value());
    }

    public P createPresenter() {
        try {
            return presenterClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
