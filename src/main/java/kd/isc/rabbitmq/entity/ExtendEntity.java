/*
 * Holds a queue's extend JSON; RabbitAcker passes extendData to the callback publisher, and a null
 * value reaches it unchanged.
 */
package kd.isc.rabbitmq.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 队列的扩展参数类，对应配置信息中的extend节点
 */
public class ExtendEntity {
    // 记录extend节点下的数据内容
    private JSONObject extendData;

    public JSONObject getExtendData() {
        return extendData;
    }

    public void setExtendData(JSONObject extendData) {
        this.extendData = extendData;
    }

    @Override
    public String toString() {
        return "ExtendEntity [extendData=" + extendData + "]";
    }

}
