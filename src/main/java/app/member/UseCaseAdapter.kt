/*
 * Returns the same instance, typed as its MemberSelector interface.
 */
package app.member

class UseCaseAdapter {
    fun toUseCase(useCase: MemberSelectorImpl): MemberSelector = useCase
}
