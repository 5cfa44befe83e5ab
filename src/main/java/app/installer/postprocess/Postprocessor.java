package app.installer.postprocess;

import app.backup.BackgroundTask;

/**
 * 后处理器的核心执行接口。
 *
 * <p>在需要对初步解析出的 APK 文件树进行额外的调整、筛选、重排时，
 * 各个具体场景下的后处理器只需要实现这个 `postprocess` 接口。</p>
 */
public interface Postprocessor {

    /**
     * 主要的加工处理阶段
     *
     * @param bgTask 包含了前阶段分析成果，它将作为处理的上下文环境
     */
    void postprocess(BackgroundTask bgTask);
}
