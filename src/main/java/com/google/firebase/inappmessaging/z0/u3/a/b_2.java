package com.google.firebase.inappmessaging.z0.u3.a;

import android.app.Application;

import c.a.s0;

import com.google.firebase.inappmessaging.f0;
import com.google.firebase.inappmessaging.z;
import com.google.firebase.inappmessaging.z0.a3;
import com.google.firebase.inappmessaging.z0.d3;
import com.google.firebase.inappmessaging.z0.e3;
import com.google.firebase.inappmessaging.z0.g3;
import com.google.firebase.inappmessaging.z0.i2;
import com.google.firebase.inappmessaging.z0.j2;
import com.google.firebase.inappmessaging.z0.k2;
import com.google.firebase.inappmessaging.z0.m2;
import com.google.firebase.inappmessaging.z0.o2;
import com.google.firebase.inappmessaging.z0.o3;
import com.google.firebase.inappmessaging.z0.p2;
import com.google.firebase.inappmessaging.z0.q2;
import com.google.firebase.inappmessaging.z0.q3;
import com.google.firebase.inappmessaging.z0.r2;
import com.google.firebase.inappmessaging.z0.s3;
import com.google.firebase.inappmessaging.z0.t3;
import com.google.firebase.inappmessaging.z0.u3.b.a0;
import com.google.firebase.inappmessaging.z0.u3.b.b0;
import com.google.firebase.inappmessaging.z0.v2;
import com.google.firebase.inappmessaging.z0.w2;
import com.google.firebase.inappmessaging.z0.x2;
import com.google.firebase.inappmessaging.z0.z2;

/**
 * Component that assembles the in-app messaging object graph from two modules, a universal
 * component and two fixed instances. Only b_3.build() constructs it, after every input has been
 * set.
 */
public final class b_2 implements a_2 {
  /**
   * These fields are assigned only inside initialize and never reassigned afterwards.
   */
  private d.a.a_2<z> inAppMessagingProvider;
  private d.a.a_2<z2> displayHandlerProvider;
  private d.a.a_2<o2> storageProvider;
  private d.a.a_2<e3> programmaticTriggersProvider;
  private d.a.a_2<q2> displayTriggerHandler;
  private d.a.a_2<d3> contextualTriggersProvider;
  private d.a.a_2<com.google.firebase.h_2> apiClientChannelProvider;
  private d.a.a_2<b.c.a.a.g_2> transportFactoryProvider;
  private d.a.a_2<com.google.firebase.analytics.a.a_2> analyticsConnectorProvider;
  private d.a.a_2<p2> developerListenerProvider;
  private d.a.a_2<j2> analyticsEventsProvider;
  private d.a.a_2<c.c.y.a_2<String>> foregroundEventFlowable;
  private d.a.a_2<c.c.y.a_2<String>> contextualTriggerFlowable;
  private d.a.a_2<m2> campaignCacheClientProvider;
  private d.a.a_2<com.google.firebase.inappmessaging.z0.v3.a_2> clockProvider;
  private d.a.a_2<c.a.e_2> grpcChannelProvider;
  private d.a.a_2<s0> grpcCallOptions;
  private d.a.a_2<b.c.g.a.a.a.h.l.b_2> apiClientProvider;
  private d.a.a_2<v2> campaignApiClientProvider;
  private d.a.a_2<Application> applicationProvider;
  private d.a.a_2<g3> installerProvider;
  private d.a.a_2<k2> campaignProvider;
  private d.a.a_2<q3> schedulersProvider;
  private d.a.a_2<x2> impressionStorageClientProvider;
  private d.a.a_2<o3> rateLimiterClientProvider;
  private d.a.a_2<com.google.firebase.inappmessaging.model.m> appForegroundRateLimitProvider;
  private d.a.a_2<s3> channelCredentialsProvider;
  private d.a.a_2<t3> channelProvider;
  private d.a.a_2<com.google.firebase.installations.h_2> installationsProvider;
  private d.a.a_2<com.google.firebase.u.d_2> firebaseEventsSubscriberProvider;
  private d.a.a_2<i2> abtHelperProvider;

  /**
   * Private so that the only path in is builder(), which checks every input before calling this.
   */
  private b_2(
      com.google.firebase.inappmessaging.z0.u3.b.h_2 apiClientModule,
      com.google.firebase.inappmessaging.z0.u3.b.z grpcClientModule,
      com.google.firebase.inappmessaging.z0.u3.a.d_2 universalComponent,
      i2 abtIntegrationHelper,
      b.c.a.a.g_2 transportFactory) {

    initialize(
        apiClientModule, grpcClientModule, universalComponent, abtIntegrationHelper, transportFactory);
  }

  /**
   * Each call returns a new, empty builder. Values set on one builder never reach another.
   */
  public static a_2.a_3 builder() {
    return new b_3();
  }

  // Wires every provider from the given modules and the universal component.
  @SuppressWarnings("unchecked")
  private void initialize(
      final com.google.firebase.inappmessaging.z0.u3.b.h_2 apiClientModule,
      final com.google.firebase.inappmessaging.z0.u3.b.z grpcClientModule,
      final com.google.firebase.inappmessaging.z0.u3.a.d_2 universalComponent,
      final i2 abtIntegrationHelper,
      final b.c.a.a.g_2 transportFactory) {

    // Order matters throughout: Java passes a field's current value, so a provider handed to a
    // create call before it is assigned would be captured as null. Each provider here is assigned
    // before its first use as an argument.
    this.foregroundEventFlowable = new e_2(universalComponent);
    this.contextualTriggerFlowable = new o(universalComponent);
    this.campaignCacheClientProvider = new h_2(universalComponent);
    this.clockProvider = new i(universalComponent);
    this.grpcChannelProvider = new l(universalComponent);
    // grpcCallOptions and grpcChannelProvider must both exist before apiClientProvider is built
    // from them.
    this.grpcCallOptions = a0.create(grpcClientModule);
    this.apiClientProvider =
        com.google.firebase.inappmessaging.y0.b.a_2.provider(
            b0.create(
                grpcClientModule, grpcChannelProvider, grpcCallOptions));
    this.campaignApiClientProvider =
        com.google.firebase.inappmessaging.y0.b.a_2.provider(w2.create(apiClientProvider));
    this.applicationProvider = new g_2(universalComponent);
    this.installerProvider = new n(universalComponent);
    // Depends on campaignApiClientProvider, applicationProvider and installerProvider, so all
    // three are assigned above.
    this.campaignProvider =
        com.google.firebase.inappmessaging.y0.b.a_2.provider(
            com.google.firebase.inappmessaging.z0.u3.b.i.create(
                apiClientModule, campaignApiClientProvider, applicationProvider, installerProvider));
    this.analyticsEventsProvider = new d_2(universalComponent);
    this.schedulersProvider = new r(universalComponent);
    this.impressionStorageClientProvider = new m(universalComponent);
    this.rateLimiterClientProvider = new q(universalComponent);
    this.appForegroundRateLimitProvider = new f_2(universalComponent);
    // channelCredentialsProvider is shared by channelProvider and storageProvider, so it is
    // created before either of them.
    this.channelCredentialsProvider =
        com.google.firebase.inappmessaging.z0.u3.b.m.create(apiClientModule);
    this.channelProvider =
        com.google.firebase.inappmessaging.z0.u3.b.n.create(apiClientModule, channelCredentialsProvider);
    // installationsProvider is shared by the display handler, the contextual triggers provider and
    // the final in-app messaging provider. The same provider object is passed to all three.
    this.installationsProvider = com.google.firebase.inappmessaging.z0.u3.b.l.create(apiClientModule);
    this.firebaseEventsSubscriberProvider = new k(universalComponent);
    this.storageProvider =
        com.google.firebase.inappmessaging.z0.u3.b.j.create(
            apiClientModule, channelCredentialsProvider, firebaseEventsSubscriberProvider);
    // abtIntegrationHelper and, below, transportFactory are instances supplied to the builder,
    // wrapped by c_2.create rather than pulled from universalComponent.
    this.abtHelperProvider = com.google.firebase.inappmessaging.y0.b.c_2.create(abtIntegrationHelper);
    // The arguments are positional, and several share a type: foregroundEventFlowable and
    // contextualTriggerFlowable are both c.c.y.a_2<String>. Swapping them would still compile, so
    // keep this order aligned with a3.create's parameters.
    this.displayHandlerProvider =
        com.google.firebase.inappmessaging.y0.b.a_2.provider(
            a3.create(
                foregroundEventFlowable,
                contextualTriggerFlowable,
                campaignCacheClientProvider,
                clockProvider,
                campaignProvider,
                analyticsEventsProvider,
                schedulersProvider,
                impressionStorageClientProvider,
                rateLimiterClientProvider,
                appForegroundRateLimitProvider,
                channelProvider,
                installationsProvider,
                storageProvider,
                    abtHelperProvider));
    // Declared after displayHandlerProvider because nothing above needs it. Only
    // inAppMessagingProvider consumes it.
    this.programmaticTriggersProvider = new p(universalComponent);
    this.apiClientChannelProvider = com.google.firebase.inappmessaging.z0.u3.b.k.create(apiClientModule);
    this.transportFactoryProvider = com.google.firebase.inappmessaging.y0.b.c_2.create(transportFactory);
    this.analyticsConnectorProvider = new c_2(universalComponent);
    this.developerListenerProvider = new j(universalComponent);
    // clockProvider and installationsProvider here are the same objects given to the display
    // handler.
    this.contextualTriggersProvider =
            com.google.firebase.inappmessaging.y0.b.a_2.provider(
                            com.google.firebase.inappmessaging.z0.u3.b.s0.create(
                                    apiClientChannelProvider,
                                    transportFactoryProvider,
                                    analyticsConnectorProvider,
                                    installationsProvider,
                                    clockProvider,
                                    developerListenerProvider));
    // Unlike the providers around it, this one is not passed through a_2.provider, so the field
    // holds exactly what r2.create returns. It needs contextualTriggersProvider and
    // storageProvider, so it must stay after both.
    this.displayTriggerHandler =
            r2.create(impressionStorageClientProvider,
                    clockProvider, schedulersProvider, rateLimiterClientProvider,
                    campaignCacheClientProvider, appForegroundRateLimitProvider, contextualTriggersProvider,
                    storageProvider);
    // Built last because it consumes displayHandlerProvider, displayTriggerHandler and four other
    // providers assigned above.
    this.inAppMessagingProvider =
        com.google.firebase.inappmessaging.y0.b.a_2.provider(
            f0.create(
                displayHandlerProvider, programmaticTriggersProvider, storageProvider,
                installationsProvider, displayTriggerHandler, developerListenerProvider));
  }

  @Override
  public z providesFirebaseInAppMessaging() {
    // Each call goes through inAppMessagingProvider.get(). Whether callers share one instance
    // depends on the provider returned by a_2.provider.
    return inAppMessagingProvider.get();
  }

  /**
   * Builder for b_2. Every setter stores the value returned by checkNotNull, and build() checks
   * that all five were set before creating the component.
   */
  private static final class b_3 implements a_2.a_3 {
    private com.google.firebase.inappmessaging.z0.u3.b.h_2 apiClientModule;
    private com.google.firebase.inappmessaging.z0.u3.b.z grpcClientModule;
    private com.google.firebase.inappmessaging.z0.u3.a.d_2 universalComponent;
    private i2 abtIntegrationHelper;
    private b.c.a.a.g_2 transportFactory;

    /**
     * Private so instances come only from b_2.builder().
     */
    private b_3() {}

    @Override
    public b_3 apiClientModule(com.google.firebase.inappmessaging.z0.u3.b.h_2 apiClientModule) {
      this.apiClientModule = com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(apiClientModule);
      return this;
    }

    @Override
    public b_3 grpcClientModule(com.google.firebase.inappmessaging.z0.u3.b.z grpcClientModule) {
      this.grpcClientModule = com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(grpcClientModule);
      return this;
    }

    @Override
    public b_3 universalComponent(
        com.google.firebase.inappmessaging.z0.u3.a.d_2 universalComponent) {
      this.universalComponent = com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(universalComponent);
      return this;
    }
    @Override
    public b_3 abtIntegrationHelper(i2 abtIntegrationHelper) {
      this.abtIntegrationHelper = com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(abtIntegrationHelper);
      return this;
    }

    @Override
    public b_3 transportFactory(b.c.a.a.g_2 transportFactory) {
      this.transportFactory = com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(transportFactory);
      return this;
    }

    @Override
    public a_2 build() {
      // All five inputs are checked here, including the two fixed instances, before any provider
      // wiring runs in the constructor.
      com.google.firebase.inappmessaging.y0.b.d_2.checkBuilderRequirement(abtIntegrationHelper, i2.class);
      com.google.firebase.inappmessaging.y0.b.d_2.checkBuilderRequirement(
          apiClientModule, com.google.firebase.inappmessaging.z0.u3.b.h_2.class);
      com.google.firebase.inappmessaging.y0.b.d_2.checkBuilderRequirement(
          grpcClientModule, com.google.firebase.inappmessaging.z0.u3.b.z.class);
      com.google.firebase.inappmessaging.y0.b.d_2.checkBuilderRequirement(
          universalComponent, com.google.firebase.inappmessaging.z0.u3.a.d_2.class);
      com.google.firebase.inappmessaging.y0.b.d_2.checkBuilderRequirement(transportFactory, b.c.a.a.g_2.class);
      // Setters may be called again before build(). The last value set for each input is the one
      // used.
      return new b_2(
          apiClientModule, grpcClientModule, universalComponent, abtIntegrationHelper, transportFactory);
    }
  }

  /**
   * Adapts universalComponent.appForegroundEventFlowable() to a provider. The component method is
   * called on every get(), not when the adapter is constructed, so initialize never invokes
   * component methods through these adapters.
   */
  private static class e_2 implements d.a.a_2<c.c.y.a_2<String>> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    /**
     * Keeps a reference to the component. The adapters below all follow this same pattern, each
     * delegating to one component method.
     */
    e_2(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public c.c.y.a_2<String> get() {
      // The message is passed along with the component's return value so that a null from this
      // method can be reported by checkNotNull.
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.appForegroundEventFlowable(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same element type as e_2, but it reads programmaticContextualTriggerFlowable(). The two are
   * told apart only by which field they are assigned to.
   */
  private static class o implements d.a.a_2<c.c.y.a_2<String>> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    o(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public c.c.y.a_2<String> get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.programmaticContextualTriggerFlowable(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class h_2 implements d.a.a_2<m2> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    h_2(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public m2 get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.campaignCacheClient(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class i implements d.a.a_2<com.google.firebase.inappmessaging.z0.v3.a_2> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    i(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public com.google.firebase.inappmessaging.z0.v3.a_2 get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.clock(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class l implements d.a.a_2<c.a.e_2> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    l(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public c.a.e_2 get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.gRPCChannel(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class g_2 implements d.a.a_2<Application> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    g_2(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public Application get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.application(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class n implements d.a.a_2<g3> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    n(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public g3 get() {
      // The component method name is used exactly as declared on d_2.
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.probiderInstaller(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class d_2 implements d.a.a_2<j2> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    d_2(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public j2 get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.analyticsEventsManager(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class r implements d.a.a_2<q3> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    r(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public q3 get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.schedulers(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class m implements d.a.a_2<x2> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    m(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public x2 get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.impressionStorageClient(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class q implements d.a.a_2<o3> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    q(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public o3 get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.rateLimiterClient(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Provides the rate limit value from appForegroundRateLimit(). Both the display handler and
   * displayTriggerHandler receive this same provider.
   */
  private static class f_2 implements d.a.a_2<com.google.firebase.inappmessaging.model.m> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    f_2(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public com.google.firebase.inappmessaging.model.m get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.appForegroundRateLimit(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class k implements d.a.a_2<com.google.firebase.u.d_2> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    k(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public com.google.firebase.u.d_2 get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.firebaseEventsSubscriber(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class c_2 implements d.a.a_2<com.google.firebase.analytics.a.a_2> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    c_2(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public com.google.firebase.analytics.a.a_2 get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
          component.analyticsConnector(),
          "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class j implements d.a.a_2<p2> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    j(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public p2 get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
              component.developerListenerManager(),
              "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Supplies programmaticContextualTriggers(), used only as an argument to f0.create.
   */
  private static class p implements d.a.a_2<e3> {
    private final com.google.firebase.inappmessaging.z0.u3.a.d_2 component;

    p(com.google.firebase.inappmessaging.z0.u3.a.d_2 component) {
      this.component = component;
    }

    @Override
    public e3 get() {
      return com.google.firebase.inappmessaging.y0.b.d_2.checkNotNull(
              component.programmaticContextualTriggers(),
              "Cannot return null from a non-@Nullable component method");
    }
  }
}
