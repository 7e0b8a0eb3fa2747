/*
 * Gson-mapped capping rule: an id, a target of ad spaces and ad types, and a list of conditions.
 * Each is read through a getter and is null when its key is absent.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class RuleDto {

    @SerializedName("rule_id")
    private String ruleId;
    @SerializedName("target")
    private TargetDto target;
    @SerializedName("conditions")
    private List<ConditionDto> conditions;

    public final List<ConditionDto> getConditions() {
        return this.conditions;
    }

    public final String getRuleId() {
        return this.ruleId;
    }

    public final TargetDto getTarget() {
        return this.target;
    }
}
