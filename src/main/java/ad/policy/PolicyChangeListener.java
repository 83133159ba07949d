/*
 * Reacts to a policy update by starting Mobile Ads initialization with the policy tag as the app
 * id and SdkInitializer's stored context.
 */
package ad.policy;

final class PolicyChangeListener
implements AdPolicyManager.PolicyListener {
    @Override
    public final void onPolicyUpdated() {
        AdMobInitializer.initialize(SdkInitializer.context, AdPolicyManager.getInstance(SdkInitializer.context).getPolicyTag());
    }
}
