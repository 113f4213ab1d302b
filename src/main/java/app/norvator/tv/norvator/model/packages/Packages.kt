package app.norvator.tv.norvator.model.packages

import app.norvator.tv.norvator.model.asset.AssetLabel
import app.norvator.tv.norvator.model.tvapi.response.ProductDetails
import java.io.Serializable

/** A text in one language; [lang] is a language tag such as "en". */
data class TextWithLangField(
    val lang: String?,
    val text: String?
) : Serializable

/** A purchasable plan of a package. [tag] is set by the app (the "current" label). */
data class ServicePlan(
    val productID: String?,
    val price: String?,
    val duration: List<TextWithLangField>?,
    val current: Boolean?,
    val expiryDate: Long?,
    val imageUrl: String?,
    val isAutoRenew: Boolean?,
    val header: List<TextWithLangField>?,
    val shortDescription: List<TextWithLangField>?,
    val actionLabel: List<TextWithLangField>?
) : Serializable {
    @Transient
    var tag: AssetLabel? = null
}

/** One package of the order list. */
data class PackageData(
    val packageId: String?,
    val packageName: List<TextWithLangField>?,
    val imageUrl: String?,
    val serviceDescription: List<TextWithLangField>?,
    val price: List<TextWithLangField>?,
    val current: Boolean?,
    val servicePlans: List<ServicePlan>?
) : Serializable

/** A package with the TV API product it sells. [tag] is set by the app. */
data class PackagesModel(
    val packageData: PackageData,
    val tvapiProduct: ProductDetails?
) : Serializable {
    @Transient
    var tag: AssetLabel? = null
}

/** The package poster row: the package and the plan selected below it. */
data class PackageDetailsModel(
    val selectedPlan: ServicePlan?,
    val packageData: PackageData
)

/** A plan row with its selection state. */
data class ServicePlanModel(
    val plan: ServicePlan,
    val isChecked: Boolean
)

/** A tab of the package offer screen: its name and channels. */
data class PackageOfferTabModel(
    val tabName: String?,
    val content: List<app.norvator.tv.norvator.model.tvapi.ShortChannel>
)

/** The order list answer of the packages endpoint. */
data class PackagesResponse(
    val statusCode: String?,
    val result: String?,
    val label: String?,
    val packagesData: PackagesData?
) {
    data class PackagesData(val packages: List<PackageData>?)
}

/** The result values of [PackagesResponse.result]. */
enum class PackagesResult(val type: String) {
    Success("success"),
    Failure("failure")
}

/** The TV API's product list. */
data class AllProducts(
    val products: List<ProductDetails>
)
