/*
 * Describes a nested structure for an entity: attribute members are leaves, while association
 * members hold another GenerationSchema.
 */
package com.dravivo.webui.schemas

case class GenerationSchema(entity: String, members: Seq[GenerationSchemaMember])

abstract trait GenerationSchemaMember {
  val name: String
}

case class AttributeMember(name: String) extends GenerationSchemaMember
case class AssociationMember(name: String, schema: GenerationSchema) extends GenerationSchemaMember
