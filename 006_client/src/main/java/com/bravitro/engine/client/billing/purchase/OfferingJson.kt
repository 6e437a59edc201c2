/*
 * Deserialized offering that toOffering turns into an RcOffering, keeping package order and
 * converting each package's product; missing packages become an empty list.
 */
package com.bravitro.engine.client.billing.purchase

import kotlinx.serialization.Serializable

@Serializable
internal class OfferingJson(
    val identifier: String,
    val packages: List<PackageJson> = emptyList(),
) { fun toOffering(): RcOffering { return RcOffering(identifier, packages.map { RcPackage(it.identifier, it.packageType, it.product.toProduct()) }) } }
