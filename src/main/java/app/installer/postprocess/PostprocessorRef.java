/*
 * Pairs the postprocessor whose context supplies resources with the rule number that groupAndApply
 * switches on.
 */
package app.installer.postprocess;

/**
 * 分组处理时使用的策略：0 为语言，1 为 ABI，其余为屏幕密度。
 */
public final class PostprocessorRef {
    public final int kind;
    public final ConfigDescriptionPostprocessor owner;

    public PostprocessorRef(ConfigDescriptionPostprocessor owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
