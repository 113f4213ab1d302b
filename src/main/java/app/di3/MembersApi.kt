/*
 * Declares suspending operations to list, add, update and delete members and to fetch member
 * icons, each returning its outcome wrapped in a Result.
 */
package app.di3

import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.Result

interface MembersApi {

    suspend fun deleteMember(memberId: String) : Result<Boolean>

    suspend fun getMembers(): Result<List<Member>>

    suspend fun getMemberIcons(): Result<List<MemberIcon>>

    suspend fun addMember(member: Member): Result<Member>

    suspend fun updateMember(member: Member): Result<Member>

}
