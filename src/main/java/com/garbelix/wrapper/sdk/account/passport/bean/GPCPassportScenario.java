/*
 * Numbers the passport page's three flows, login 1, binding 2 and auth 3, which callers pass on as
 * plain ints.
 */
package com.garbelix.wrapper.sdk.account.passport.bean;

public enum GPCPassportScenario {
    GPCPassportScenarioLogin(1),
    GPCPassportScenarioBinding(2),
    GPCPassportScenarioAuth(3);

    private final int scenario;

    GPCPassportScenario(int scenario) {
        this.scenario = scenario;
    }

    public int getScenario() {
        return scenario;
    }
}
