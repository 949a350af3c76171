/*
 * Bean for one target. Its id is a Long, unlike the string ids of weight and mood records, while
 * weightId holds a weight record's string id. Every field is boxed and reads null until set, so
 * double w = getWeight() throws NullPointerException for a target that was never filled in.
 */
package com.calrovia.component.weightmanager.database.module;

/**
 * A weight target the user set, tied to the weight record it was set at.
 */
public class WeightTargetRecord {
    private Long id;
    private String weightId;
    private Long userId;
    private Double weight;
    private Double originWeight;
    private Integer goal;
    private Long updated;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getWeightId() { return weightId; }
    public void setWeightId(String weightId) { this.weightId = weightId; }
    public Long getUserId() { return userId; }
    public void setUserId(Long userId) { this.userId = userId; }
    public Double getWeight() { return weight; }
    public void setWeight(Double weight) { this.weight = weight; }
    public Double getOriginWeight() { return originWeight; }
    public void setOriginWeight(Double originWeight) { this.originWeight = originWeight; }
    public Integer getGoal() { return goal; }
    public void setGoal(Integer goal) { this.goal = goal; }
    public Long getUpdated() { return updated; }
    public void setUpdated(Long updated) { this.updated = updated; }
}
