/*
 * Stands in for a NativeComponent that arrives later through a Deferred, forwarding calls once it
 * exists. The constructor registers a whenAvailable callback that stores the delivered component
 * in an atomic reference. Until then, the availability and session queries answer false, and file
 * lookups get a shared provider whose files are all null. Opening a session always goes through a
 * whenAvailable callback of its own, which opens it on the component taken from that callback's
 * provider.
 */
package crashlytics.nativebridge;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import inject.Deferred;
import inject.Provider;
import model.Template;

// 延迟实现的NativeComponent
public final class DeferredNativeBridge implements NativeComponent {

    /**
     * One shared instance serves every file lookup made before the component is ready.
     */
    private static final NativeFileProvider noOpFileProvider = new NoOpFileProvider();

    /**
     * Each reader takes one get snapshot, so its null check and its call use the same component.
     */
    private final AtomicReference<NativeComponent> nativeComponent = new AtomicReference<>(null);

    private final Deferred<NativeComponent> deferredComponent;

    public DeferredNativeBridge(Deferred<NativeComponent> deferredProvider) {
        deferredComponent = deferredProvider;
        deferredProvider.whenAvailable(provider -> onNativeComponentReady(provider));
    }

    private void onNativeComponentReady(Provider event) {
        AppLogger.getLogger().debug("Crashlytics native component now available.");
        nativeComponent.set((NativeComponent) event.get());
    }

    /**
     * Reads the component from the callback's provider, not from the atomic field.
     */
    private static void openDeferredSession(String sessionId, String sessionInit, long sessionTime, Template template, Provider event) {
        ((NativeComponent) event.get()).openSession(sessionId, sessionInit, sessionTime, template);
    }

    @Override
    public NativeFileProvider getFileProvider(String sessionId) {
        NativeComponent component = nativeComponent.get();
        // Before availability this returns the no-op provider for any session id.
        return component == null ? noOpFileProvider : component.getFileProvider(sessionId);
    }

    @Override
    public boolean isNativeComponentAvailable() {
        NativeComponent component = nativeComponent.get();
        return component != null && component.isNativeComponentAvailable();
    }

    @Override
    public void openSession(String sessionId, String sessionInit, long sessionTime, Template template) {
        AppLogger.getLogger().info("Deferring native open session: " + sessionId);
        deferredComponent.whenAvailable(provider -> openDeferredSession(sessionId, sessionInit, sessionTime, template, provider));
    }

    @Override
    public boolean hasNativeSession(String sessionId) {
        NativeComponent component = nativeComponent.get();
        return component != null && component.hasNativeSession(sessionId);
    }

    private static final class NoOpFileProvider implements NativeFileProvider {
        private NoOpFileProvider() {
        }

        @Override
        public File getAppFile() {
            return null;
        }

        @Override
        public File getBinaryImagesFile() {
            return null;
        }

        @Override
        public File getDeviceFile() {
            return null;
        }

        @Override
        public File getMetadataFile() {
            return null;
        }

        @Override
        public File getMinidumpFile() {
            return null;
        }

        @Override
        public File getSessionFile() {
            return null;
        }
    }
}
